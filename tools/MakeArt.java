// Draws the app's placeholder art: one solid shape per drawable, with a word where the image is a
// button or a title. Run from the project root: java tools/MakeArt.java tools/art.txt src/main/res
// Each line of the list: <dir> <name> <width> <height> <rect|oval|pin> <#RRGGBB> [word ...]
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

public class MakeArt {
    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(new File(args[0]).toPath())) {
            if (line.isBlank() || line.startsWith("#")) continue;
            // The limit of 7 keeps everything after the colour as one field, so a word may contain
            // spaces.
            String[] f = line.trim().split("\\s+", 7);
            int w = Integer.parseInt(f[2]), h = Integer.parseInt(f[3]);
            Color color = Color.decode(f[5]);
            String word = f.length > 6 ? f[6] : null;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(color);
            switch (f[4]) {
                case "oval": g.fillOval(0, 0, w, h); break;
                // A pin is a rectangle over the top two thirds, then a point at bottom centre;
                // 24x36 gives corners (0,0) (24,0) (24,24) (12,36) (0,24).
                case "pin": g.fillPolygon(new int[] {0, w, w, w / 2, 0}, new int[] {0, 0, h * 2 / 3, h, h * 2 / 3}, 5); break;
                default: g.fillRect(0, 0, w, h);
            }
            if (word != null) {
                // dark text on light shapes, white text on dark ones
                double lum = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
                g.setColor(lum > 150 ? new Color(0x222222) : Color.WHITE);
                // Starting size is two fifths of the height, at most 18: 30 px high gives 12.
                int size = Math.min(h * 2 / 5, 18);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
                FontMetrics m = g.getFontMetrics();
                // Shrinks one point at a time to leave 2 px each side, but stops at 7, where a
                // long word may still overflow.
                while (m.stringWidth(word) > w - 4 && size > 7) {
                    g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --size));
                    m = g.getFontMetrics();
                }
                // A pin's word is centred in its rectangular part, above the tip.
                int textH = "pin".equals(f[4]) ? h * 2 / 3 : h;
                g.drawString(word, (w - m.stringWidth(word)) / 2, (textH - m.getHeight()) / 2 + m.getAscent());
            }
            g.dispose();
            File out = new File(args[1], f[0] + "/" + f[1] + ".png");
            out.getParentFile().mkdirs();
            ImageIO.write(img, "png", out);
        }
    }
}
