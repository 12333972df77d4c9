// Writes the SQL of the bundled database src/main/assets/jitong.sqlite: tables wifi and poi_g as
// JiTongDB reads them, around Myeongdong, Seoul. The display fields that the app decrypts are
// stored as it decrypts them: Base64 of AES/CBC/PKCS5 with CryptoService's key and a zero IV.
// Run from the project root after a build:
//   java -cp target/classes tools/MakeDb.java | sqlite3 src/main/assets/jitong.sqlite
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds one SQL script in memory from two fixed tables of rows and prints it. main must set the
 * shared cipher before any call to enc, and each table's rows become INSERTs in array order, so
 * the ids follow the arrays.
 */
public class MakeDb {
    /**
     * Set once by main in encrypt mode and reused by every enc call. doFinal resets it to the same
     * key and IV after each call, so calls do not affect one another and equal inputs give equal
     * output.
     */
    static Cipher cipher;

    /**
     * Encrypts the UTF-8 bytes and Base64-encodes the result. PKCS5 padding always adds 1 to 16
     * bytes, so a 10-byte text becomes one 16-byte block (24 Base64 characters) and a 16-byte text
     * becomes two blocks (44 characters); each Chinese character counts as three bytes. Called
     * before main sets cipher, it fails on the null field.
     */
    static String enc(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Turns s into a SQL string literal by doubling each single quote, so O'Neil becomes
     * 'O''Neil'. The Base64 alphabet has no quote, so encrypted values pass through unchanged
     * apart from the surrounding quotes.
     */
    static String q(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    /**
     * Centre of the generated points. Each row adds its offsets divided by 1e4, so an offset of -5
     * moves 0.0005 degrees, about 55 metres in latitude.
     */
    static final double LAT = 37.5636, LON = 126.9826;

    // id, type, lat offset, lon offset (1e-4 degrees), name (zh), kname, ssid, password, address (zh)
    static final String[][] WIFI = {
        {"1", "shopping", "2", "3", "明洞购物中心WiFi", "명동쇼핑센터 와이파이", "MD_Mall_Free", "", "首尔中区明洞街12号"},
        {"2", "cafe", "-5", "8", "星光咖啡WiFi", "별빛카페 와이파이", "Starlight_Cafe", "coffee2024", "首尔中区明洞8街21号"},
        {"3", "food", "9", "-6", "明洞饺子馆WiFi", "명동만두 와이파이", "MD_Mandu", "-", "首尔中区明洞10街29号"},
        {"4", "hotel", "-12", "-10", "南山酒店WiFi", "남산호텔 와이파이", "Namsan_Hotel_Guest", "welcome1", "首尔中区退溪路115号"},
        {"5", "beauty", "15", "12", "美丽化妆品店WiFi", "뷰티코스메틱 와이파이", "Beauty_Free", "", "首尔中区明洞街33号"},
        {"6", "etc", "20", "-15", "乙支路地铁站WiFi", "을지로입구역 와이파이", "Seoul_Free_WiFi", "", "首尔中区乙支路42号"},
        {"7", "shopping", "-20", "18", "南大门市场WiFi", "남대문시장 와이파이", "Namdaemun_Free", "", "首尔中区南大门市场4街21号"},
        {"8", "cafe", "25", "25", "茶香咖啡WiFi", "차향카페 와이파이", "Tea_House", "tea12345", "首尔中区三一大路302号"},
        {"9", "food", "-28", "-22", "烤肉之家WiFi", "고기집 와이파이", "BBQ_House", "-", "首尔中区明洞2街15号"},
        {"10", "hotel", "32", "-30", "市政厅酒店WiFi", "시청호텔 와이파이", "CityHall_Hotel", "guest2024", "首尔中区世宗大路110号"},
        {"11", "etc", "-35", "35", "明洞旅游咨询处WiFi", "명동관광안내소 와이파이", "Seoul_Tour_Info", "", "首尔中区乙支路66号"},
        {"12", "shopping", "40", "42", "免税店WiFi", "면세점 와이파이", "DutyFree_Guest", "", "首尔中区小公路63号"},
        {"13", "beauty", "-45", "-40", "发廊WiFi", "헤어살롱 와이파이", "Hair_Salon", "hair0000", "首尔中区明洞7街13号"},
        {"14", "cafe", "50", "-48", "书店咖啡WiFi", "북카페 와이파이", "Book_Cafe", "", "首尔中区南大门路9号"},
        {"15", "food", "-55", "55", "拌饭餐厅WiFi", "비빔밥집 와이파이", "Bibimbap_Free", "", "首尔中区忠武路2街50号"},
        {"16", "etc", "60", "60", "清溪川广场WiFi", "청계광장 와이파이", "Seoul_Free_WiFi2", "", "首尔中区太平路1街1号"},
        {"17", "hotel", "-65", "-62", "明洞旅馆WiFi", "명동게스트하우스 와이파이", "MD_GuestHouse", "house777", "首尔中区退溪路20街5号"},
        {"18", "shopping", "70", "-70", "地下商街WiFi", "지하상가 와이파이", "Underground_Mall", "", "首尔中区小公洞地下街"},
        {"19", "cafe", "-80", "75", "南山咖啡WiFi", "남산카페 와이파이", "Namsan_Cafe", "", "首尔中区南山公园路105号"},
        {"20", "etc", "95", "90", "钟阁站WiFi", "종각역 와이파이", "Jonggak_Free", "", "首尔钟路区钟路55号"},
    };

    // id, grouping, lat offset, lon offset, name (zh), kname, ename, jname, address zh, ko, en, ja
    static final String[][] POI = {
        {"101", "shopping", "3", "4", "明洞百货店", "명동백화점", "Myeongdong Department Store", "明洞百貨店", "首尔中区明洞街14号", "서울 중구 명동길 14", "14 Myeongdong-gil, Jung-gu, Seoul", "ソウル中区明洞キル14"},
        {"102", "shopping", "-18", "16", "南大门综合市场", "남대문종합시장", "Namdaemun Market", "南大門市場", "首尔中区南大门市场街21号", "서울 중구 남대문시장길 21", "21 Namdaemunsijang-gil, Jung-gu, Seoul", "ソウル中区南大門市場キル21"},
        {"103", "shopping", "38", "40", "新世界免税店", "신세계면세점", "Shinsegae Duty Free", "新世界免税店", "首尔中区小公路63号", "서울 중구 소공로 63", "63 Sogong-ro, Jung-gu, Seoul", "ソウル中区小公路63"},
        {"104", "shopping", "68", "-68", "小公地下商街", "소공지하상가", "Sogong Underground Shopping", "小公地下商店街", "首尔中区小公洞地下", "서울 중구 소공동 지하", "Sogong-dong underground, Jung-gu, Seoul", "ソウル中区小公洞地下"},
        {"105", "shopping", "-6", "-20", "明洞鞋店", "명동신발가게", "Myeongdong Shoe Shop", "明洞靴店", "首尔中区明洞9街7号", "서울 중구 명동9길 7", "7 Myeongdong 9-gil, Jung-gu, Seoul", "ソウル中区明洞9キル7"},
        {"106", "food", "8", "-5", "明洞饺子", "명동교자", "Myeongdong Kyoja", "明洞餃子", "首尔中区明洞10街29号", "서울 중구 명동10길 29", "29 Myeongdong 10-gil, Jung-gu, Seoul", "ソウル中区明洞10キル29"},
        {"107", "food", "-27", "-21", "明洞烤肉", "명동갈비", "Myeongdong Galbi", "明洞カルビ", "首尔中区明洞2街15号", "서울 중구 명동2길 15", "15 Myeongdong 2-gil, Jung-gu, Seoul", "ソウル中区明洞2キル15"},
        {"108", "food", "-54", "53", "全州拌饭", "전주비빔밥", "Jeonju Bibimbap", "全州ビビンバ", "首尔中区忠武路2街50号", "서울 중구 충무로2가 50", "50 Chungmuro 2-ga, Jung-gu, Seoul", "ソウル中区忠武路2街50"},
        {"109", "food", "22", "-33", "参鸡汤馆", "삼계탕집", "Samgyetang House", "参鶏湯の店", "首尔中区西小门路11号", "서울 중구 서소문로 11", "11 Seosomun-ro, Jung-gu, Seoul", "ソウル中区西小門路11"},
        {"110", "food", "-40", "10", "部队锅店", "부대찌개집", "Budae Jjigae House", "プデチゲの店", "首尔中区退溪路30号", "서울 중구 퇴계로 30", "30 Toegye-ro, Jung-gu, Seoul", "ソウル中区退渓路30"},
        {"111", "cafe", "-4", "7", "星光咖啡", "별빛카페", "Starlight Cafe", "スターライトカフェ", "首尔中区明洞8街21号", "서울 중구 명동8길 21", "21 Myeongdong 8-gil, Jung-gu, Seoul", "ソウル中区明洞8キル21"},
        {"112", "cafe", "24", "26", "茶香茶馆", "차향찻집", "Tea Scent House", "茶香茶屋", "首尔中区三一大路302号", "서울 중구 삼일대로 302", "302 Samil-daero, Jung-gu, Seoul", "ソウル中区三一大路302"},
        {"113", "cafe", "49", "-47", "书店咖啡", "북카페", "Book Cafe", "ブックカフェ", "首尔中区南大门路9号", "서울 중구 남대문로 9", "9 Namdaemun-ro, Jung-gu, Seoul", "ソウル中区南大門路9"},
        {"114", "cafe", "-79", "74", "南山咖啡", "남산카페", "Namsan Cafe", "南山カフェ", "首尔中区南山公园路105号", "서울 중구 남산공원길 105", "105 Namsangongwon-gil, Jung-gu, Seoul", "ソウル中区南山公園キル105"},
        {"115", "cafe", "12", "30", "甜点咖啡", "디저트카페", "Dessert Cafe", "デザートカフェ", "首尔中区明洞3街12号", "서울 중구 명동3길 12", "12 Myeongdong 3-gil, Jung-gu, Seoul", "ソウル中区明洞3キル12"},
        {"116", "hotel", "-11", "-9", "南山酒店", "남산호텔", "Namsan Hotel", "南山ホテル", "首尔中区退溪路115号", "서울 중구 퇴계로 115", "115 Toegye-ro, Jung-gu, Seoul", "ソウル中区退渓路115"},
        {"117", "hotel", "31", "-29", "市政厅酒店", "시청호텔", "City Hall Hotel", "市庁ホテル", "首尔中区世宗大路110号", "서울 중구 세종대로 110", "110 Sejong-daero, Jung-gu, Seoul", "ソウル中区世宗大路110"},
        {"118", "hotel", "-64", "-61", "明洞旅馆", "명동게스트하우스", "Myeongdong Guest House", "明洞ゲストハウス", "首尔中区退溪路20街5号", "서울 중구 퇴계로20길 5", "5 Toegye-ro 20-gil, Jung-gu, Seoul", "ソウル中区退渓路20キル5"},
        {"119", "hotel", "45", "15", "乙支路商务酒店", "을지로비즈니스호텔", "Euljiro Business Hotel", "乙支路ビジネスホテル", "首尔中区乙支路30号", "서울 중구 을지로 30", "30 Eulji-ro, Jung-gu, Seoul", "ソウル中区乙支路30"},
        {"120", "hotel", "-30", "45", "忠武路酒店", "충무로호텔", "Chungmuro Hotel", "忠武路ホテル", "首尔中区忠武路15号", "서울 중구 충무로 15", "15 Chungmu-ro, Jung-gu, Seoul", "ソウル中区忠武路15"},
        {"121", "beauty", "14", "11", "美丽化妆品", "뷰티코스메틱", "Beauty Cosmetics", "ビューティーコスメ", "首尔中区明洞街33号", "서울 중구 명동길 33", "33 Myeongdong-gil, Jung-gu, Seoul", "ソウル中区明洞キル33"},
        {"122", "beauty", "-44", "-39", "明洞发廊", "명동헤어살롱", "Myeongdong Hair Salon", "明洞ヘアサロン", "首尔中区明洞7街13号", "서울 중구 명동7길 13", "13 Myeongdong 7-gil, Jung-gu, Seoul", "ソウル中区明洞7キル13"},
        {"123", "beauty", "6", "-12", "自然护肤店", "자연스킨케어", "Nature Skin Care", "ナチュラルスキンケア", "首尔中区明洞4街20号", "서울 중구 명동4길 20", "20 Myeongdong 4-gil, Jung-gu, Seoul", "ソウル中区明洞4キル20"},
        {"124", "beauty", "-15", "25", "美甲店", "네일샵", "Nail Shop", "ネイルショップ", "首尔中区明洞6街5号", "서울 중구 명동6길 5", "5 Myeongdong 6-gil, Jung-gu, Seoul", "ソウル中区明洞6キル5"},
        {"125", "beauty", "35", "-8", "面膜专卖店", "마스크팩 전문점", "Mask Pack Store", "マスクパック専門店", "首尔中区乙支路12号", "서울 중구 을지로 12", "12 Eulji-ro, Jung-gu, Seoul", "ソウル中区乙支路12"},
        {"126", "visa", "19", "-14", "中国签证申请中心", "중국비자신청센터", "Chinese Visa Application Centre", "中国ビザ申請センター", "首尔中区乙支路42号", "서울 중구 을지로 42", "42 Eulji-ro, Jung-gu, Seoul", "ソウル中区乙支路42"},
        {"127", "visa", "-34", "34", "明洞旅游咨询处", "명동관광안내소", "Myeongdong Tourist Information", "明洞観光案内所", "首尔中区乙支路66号", "서울 중구 을지로 66", "66 Eulji-ro, Jung-gu, Seoul", "ソウル中区乙支路66"},
        {"128", "visa", "59", "59", "清溪川旅游咨询处", "청계천관광안내소", "Cheonggyecheon Tourist Information", "清渓川観光案内所", "首尔中区太平路1街1号", "서울 중구 태평로1가 1", "1 Taepyeong-ro 1-ga, Jung-gu, Seoul", "ソウル中区太平路1街1"},
        {"129", "visa", "94", "89", "出入境服务点", "출입국서비스센터", "Immigration Service Point", "出入国サービスセンター", "首尔钟路区钟路55号", "서울 종로구 종로 55", "55 Jong-ro, Jongno-gu, Seoul", "ソウル鍾路区鍾路55"},
        {"130", "visa", "-70", "-30", "换钱所", "환전소", "Currency Exchange", "両替所", "首尔中区南大门路20号", "서울 중구 남대문로 20", "20 Namdaemun-ro, Jung-gu, Seoul", "ソウル中区南大門路20"},
    };

    /**
     * Reads the private instance field key of CryptoService by reflection. This needs the compiled
     * app classes on the classpath and a no-argument constructor, or else forName,
     * getDeclaredField or newInstance throws and nothing is printed.
     */
    public static void main(String[] args) throws Exception {
        Class<?> crypto = Class.forName("kr.co.d2.jitong.wifi.util.CryptoService");
        Field keyField = crypto.getDeclaredField("key");
        keyField.setAccessible(true);
        String key = (String) keyField.get(crypto.getDeclaredConstructor().newInstance());
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES accepts only 16, 24 or 32 key bytes, so init throws InvalidKeyException if the key's
        // UTF-8 form has another length. With the fixed IV, each value's ciphertext depends only
        // on its text, so rows with the same text get the same Base64.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));

        // The whole script sits between BEGIN and COMMIT, so sqlite3 applies the tables and rows
        // as one transaction.
        StringBuilder sql = new StringBuilder("BEGIN;\n");
        sql.append("CREATE TABLE wifi (id INTEGER PRIMARY KEY, s_lati TEXT, s_longi TEXT, name TEXT, kname TEXT, ssid TEXT, wifi_pw TEXT, addr TEXT, type TEXT);\n");
        // Each wifi row is written in the table's column order, which differs from the array's:
        // type, read from w[1], goes last. The five text fields from name to addr are encrypted,
        // while id, coordinates and type stay plain. Row 2 gives s_lati 37.5636 - 0.0005 = 37.5631
        // and s_longi 126.9826 + 0.0008 = 126.9834.
        for (String[] w : WIFI) {
            // The coordinates are formatted with four decimals inside quotes because the columns
            // are TEXT, and the id goes in unquoted as an integer. Passwords given as an empty
            // string or as - are encrypted like any other text, not turned into NULL.
            sql.append(String.format("INSERT INTO wifi VALUES (%s, '%.4f', '%.4f', %s, %s, %s, %s, %s, %s);\n", w[0],
                    LAT + Integer.parseInt(w[2]) / 1e4, LON + Integer.parseInt(w[3]) / 1e4,
                    q(enc(w[4])), q(enc(w[5])), q(enc(w[6])), q(enc(w[7])), q(enc(w[8])), q(w[1])));
        }
        // In poi_g the grouping and the names in all four languages are stored as plain text, and
        // only the four addresses are encrypted; ssid is always NULL.
        sql.append("CREATE TABLE poi_g (id INTEGER PRIMARY KEY, grouping TEXT, name TEXT, kname TEXT, ename TEXT, jname TEXT, addr TEXT, kaddress TEXT, eaddress TEXT, jaddress TEXT, lati TEXT, longi TEXT, ssid TEXT);\n");
        for (String[] p : POI) {
            // The values follow the CREATE TABLE order, so the offsets at p[2] and p[3] are used
            // last for lati and longi, here with six decimals. Row 101 gives 37.5636 + 0.0003 =
            // 37.563900 and 126.9826 + 0.0004 = 126.983000.
            sql.append(String.format("INSERT INTO poi_g VALUES (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, '%.6f', '%.6f', NULL);\n", p[0], q(p[1]),
                    q(p[4]), q(p[5]), q(p[6]), q(p[7]), q(enc(p[8])), q(enc(p[9])), q(enc(p[10])), q(enc(p[11])),
                    LAT + Integer.parseInt(p[2]) / 1e4, LON + Integer.parseInt(p[3]) / 1e4));
        }
        // Printed in one call after every row is built, so an exception while encrypting or
        // parsing leaves no partial script on standard output.
        System.out.print(sql.append("COMMIT;\n"));
    }
}
