/*
 * Loads list images in the background and binds them to recycled ImageView rows. downloadImage
 * asks cancelDownload whether to start, then tags the view with a weak handle to a new
 * ImageDownloadTask and runs it. The task fetches the bytes over HTTP and decodes them scaled
 * toward the width and height stored on this downloader. On the UI thread it sets the result only
 * if the view's tag still points at that same task. The decoded drawable is also stored on the
 * item, so later binds can skip the network.
 */
package kr.co.d2.jitong.wifi.shopping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import kr.co.d2.jitong.wifi.R;

public class ImageDownloader {

    private ShoppingGuideItem item;
    private Context context;
    /**
     * Target size for decoding, read later by calculateInSampleSize while the task runs in the
     * background; downloadImage sets both before calling execute.
     */
    private int imageViewWidth;
    private int imageViewHeight;

	/**
	 * Starts a download only when cancelDownload allows it; the view's tag is replaced before
	 * execute, so the task started last is the only one onPostExecute will accept.
	 */
	public void downloadImage(String url, ImageView image, ShoppingGuideItem item, Context context, int imageViewWidth, int imageViewHeight) {
        if(this.cancelDownload(url, image)) {
            // Each task keeps the item and context of the call that started it, so a later call
            // with a different item does not change what an earlier task compares against.
            this.item = item;
            this.context = context;
			ImageDownloadTask downloadTask = new ImageDownloadTask(url, image);
			ImageDownloadTaskReference reference = new ImageDownloadTaskReference(downloadTask);
			image.setTag(reference);
            this.imageViewWidth = imageViewWidth;
            this.imageViewHeight = imageViewHeight;
			downloadTask.execute(url);
		}
	}

	/**
	 * Returns true when a new download should start: when the view has no live task, or its task
	 * is for another URL, which is then cancelled with interruption. Returns false when the view
	 * already has a task for the same URL, so rebinding a row to the same image does not restart
	 * it.
	 */
	private boolean cancelDownload(String url, ImageView image) {
		boolean cancel = true;
		ImageDownloadTaskReference reference = (ImageDownloadTaskReference)image.getTag();
		ImageDownloadTask task = reference == null ? null : reference.getImageDownloadTask();

		if(task != null) {
			String bindedUrl = task.imageUrl;

			if(bindedUrl != null && bindedUrl.equals(url)) {
				cancel = false;
			}
			else {
				task.cancel(true);
			}
		}

		return cancel;
	}

	/**
	 * Wraps a stream so that skip keeps going when the underlying stream skips zero bytes, reading
	 * one byte to tell a stall from end of stream.
	 */
	private class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			
			while(totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n-totalBytesSkipped);
				// A zero skip does not mean end of stream; a single read returns -1 only at the
				// end, which stops the loop with fewer than n bytes skipped. Example: n = 10,
				// in.skip returns 4 then 0, read returns a byte: total 5, then the loop asks for 5
				// more.
				if(bytesSkipped == 0L) {
					int byteRage = read();
					if(byteRage < 0) {
						break;
					}
					else {
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}

			return totalBytesSkipped;
		}
	}

	/**
	 * doInBackground downloads and decodes off the UI thread, and onPostExecute applies the result
	 * on it.
	 */
	private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		// Image 가져올 때 버퍼 사이즈
        private final int DEFAULT_BUFFER_SIZE = 1024*4;
		/**
		 * Only a weak reference, so a running download does not keep a discarded row alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String imageUrl;
		private final ShoppingGuideItem item = ImageDownloader.this.item;
		private final Context context = ImageDownloader.this.context;

		public ImageDownloadTask(String url, ImageView image) {
			this.imageUrl = url;
			this.imageViewReference = new WeakReference<ImageView>(image);
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadServerImage(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task, or one whose view has been collected, leaves the view alone.
			if(isCancelled() || imageViewReference == null) return;
			
			ImageView imageView = imageViewReference.get();
			if(imageView != null) {
				ImageDownloadTaskReference reference = (ImageDownloadTaskReference)imageView.getTag();
				ImageDownloadTask task = reference == null ? null : reference.getImageDownloadTask();
				
				// The tag holds the newest task started for this view; if the row was rebound to
				// another URL, this result belongs to an old binding and is dropped.
				if(this == task) {
					BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
	                // The drawable is cached on the item only when the download gave a bitmap and this
	                // URL is still the item's list URL; else the next bind tries again.
	                if(bitmap != null && task.imageUrl.equals(item.getList())) {
	                    item.setListImg(drawable);
                        // The image is swapped in only while the view still shows the loading
                        // placeholder that getView sets, compared by bitmap equals.
                        Bitmap loadingBitmap = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.shopping_loading)).getBitmap();
                        Bitmap imageViewBitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                        if(loadingBitmap.equals(imageViewBitmap)) {
                            imageView.setImageDrawable(drawable);
                        }
	                }
				}
			}
		}
		
		protected Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            FlushedInputStream inputStream = null;

            try {
                URL urlObj = new URL(url);
                URLConnection connection = urlObj.openConnection();
                connection.connect();

                inputStream = new FlushedInputStream(connection.getInputStream());
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

            } catch(Exception e) {
                e.printStackTrace();
                bitmap = null;

            } finally {
                try {
                	if(inputStream != null) {
                		inputStream.close();
                	}
                } catch (IOException e) {}
            }

            return bitmap;
        }

        /**
         * 매장 리스트 이미지 다운로드
         */
        protected Bitmap downloadServerImage(String url) {
        	Bitmap resBitmap = null;
        	InputStream is = null;
        	HttpURLConnection conn = null;
        	
			try {
				// The whole response is buffered in memory because the bytes are decoded twice,
				// first for bounds and then for pixels. Any failure is logged and yields null,
				// which onPostExecute treats as no image.
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				URL urlDownload = new URL(url);
				conn = (HttpURLConnection) urlDownload.openConnection();
			    conn.setDoInput(true);
			    is = conn.getInputStream();
			    copy(is, outStream);
			    resBitmap = getIntroImageBitmap(outStream.toByteArray());
				
			} catch (Exception e) {
				e.printStackTrace();
				
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {}
				}
				
				if (conn != null) {
					conn.disconnect();
				}
			}
			return resBitmap;
		}
		
		/**
		 * Image Bitmap 가져오기
		 */
		protected Bitmap getIntroImageBitmap(byte[] imgData) {
			Bitmap resBitmap = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
		        // The first pass reads only outWidth and outHeight without allocating pixels. For
		        // bytes that are not an image these are -1, so calculateInSampleSize returns 1 and
		        // the second decode returns null.
		        opts.inJustDecodeBounds = true;
		        BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opts);
		        int photoWidth = opts.outWidth;
		        int photoHeight = opts.outHeight;
		        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        opts.inJustDecodeBounds = false;
		        opts.inSampleSize = calculateInSampleSize(photoWidth, photoHeight);
		        opts.inPurgeable = true;
				resBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opts);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return resBitmap;
		}
		
		/**
		 * Input 스트림을 복사한다
		 */
		protected int copy(InputStream input, OutputStream output) throws IOException {
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			long count = 0;
			int n = 0;
			// Copies in 4 KB chunks until read returns -1; the return is the byte count, or -1 if
			// it exceeds Integer.MAX_VALUE.
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
				count += n;
			}
			if (count > Integer.MAX_VALUE) {
				return -1;
			}
			return (int) count;
		}
		
		/**
		 * Image imageview 사이즈에 맞게 크기 설정
		 */
		protected int calculateInSampleSize(int width, int height) {
	        int inSampleSize = 1;
	        
	        // Images no larger than the target in both dimensions keep size 1. Example with a
	        // target of 720 by 550: a 2880 by 2200 image halves to 1440 by 1100, and the loop
	        // doubles the size to 2. Then 1100 / 2 = 550 is not greater than 550, so the image is
	        // decoded at 1440 by 1100.
	        if (height > imageViewHeight ||  width > imageViewWidth) {

	            final int halfHeight = height / 2;
	            final int halfWidth = width / 2;
	            
	            // Calculate the largest sampleSize value that is a power of 2 and keeps both
	            // height and width larger than the requested height and width.
	            while ((halfHeight / inSampleSize) > imageViewHeight
	                    && (halfWidth / inSampleSize) > imageViewWidth) {
	                inSampleSize *= 2;
	            }
	        }
	        
	        return inSampleSize;
	    }
    }
	
	/**
	 * Stored as the ImageView tag. The weak reference lets a finished task be collected while the
	 * view lives; after that getImageDownloadTask returns null and cancelDownload treats the view
	 * as free.
	 */
	private class ImageDownloadTaskReference {
		private final WeakReference<ImageDownloadTask> imageDownloadTaskReference;
		
		public ImageDownloadTaskReference(ImageDownloadTask downloadTask) {
			imageDownloadTaskReference = new WeakReference<ImageDownloadTask>(downloadTask);
		}
		
		public ImageDownloadTask getImageDownloadTask() {
			return imageDownloadTaskReference.get();
		}
	}
}
