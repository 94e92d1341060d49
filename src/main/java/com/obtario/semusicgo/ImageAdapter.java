/*
 * Supplies gallery cells that show remote images. Each cell is built fresh, and an image not yet
 * cached for its position is fetched by a DownloadImage task. That task's ImageLoadCallback stores
 * the drawable and puts it into the waiting ImageView on the UI thread. The cell at
 * Portal.videoPos also gets a frame overlay.
 */
package com.obtario.semusicgo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter 
{

    private Context mContext;
    private int mQuantity;
	private int Cellwidth;
	private ArrayList<String> mArrayListPic;
	private HashMap<Integer, Drawable> dataDrawable;
	private ImageView mImageView = null;

    public ImageAdapter(Context context, int qty, int windowW, ArrayList<String> vecPic) 
	{
   		mContext = context; 
   		mQuantity = qty;
   		// Five square cells across with 30 pixels reserved, e.g. a 480-wide window gives
   		// (480-30)/5 = 90.
   		Cellwidth = (windowW - 30) / 5;
   		
   		mArrayListPic = new ArrayList<String>(vecPic);
   		dataDrawable = new HashMap<Integer, Drawable>();
   	}
   	/**
   	 * The count comes from qty, not from the URL list, and getView indexes that list by position,
   	 * so qty must not exceed the list size.
   	 */
   	public int getCount() {return mQuantity;}
    public Object getItem(int position) {return position;}
    public long getItemId(int position) {return position;}
   	public void freeMemory(){
   		if(mArrayListPic != null){
   			mArrayListPic.clear();
   		}
   		if(dataDrawable != null){
   			dataDrawable.clear();
   		}
   	}
    
    // create a new cell with an ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) 
	{
    	// convertView is ignored, so a new layout and ImageView are built on every call.
    	RelativeLayout layout = new RelativeLayout(mContext);
        layout.setLayoutParams(new Gallery.LayoutParams(Cellwidth, Cellwidth));
        
        RelativeLayout.LayoutParams frameI = new RelativeLayout.LayoutParams(Cellwidth ,Cellwidth);
        frameI.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frameI.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        mImageView = new ImageView(mContext);
        // A failed download caches null, so the position is requested again the next time its cell
        // is built.
        if(dataDrawable.get(position) == null){
        	new DownloadImage(position, mImageView, new ImageLoadCallback()).execute(mArrayListPic.get(position) ,  position +"");
        }else{
        	mImageView.setImageDrawable(dataDrawable.get(position));
        	
        }
		mImageView.setBackgroundColor(Color.BLACK);
		mImageView.setAdjustViewBounds(true);
		mImageView.setMaxHeight(Cellwidth);
        mImageView.setMaxWidth(Cellwidth);
        layout.addView(mImageView, frameI);

        if(position == Portal.videoPos){
            // The overlay reuses the image's bottom-centered params, so it covers the same square.
            ImageView mFrameImageView = new ImageView(mContext);
            mFrameImageView.setImageResource(R.drawable.frame);
            mFrameImageView.setAdjustViewBounds(true);
            mFrameImageView.setMaxHeight(Cellwidth);
            mFrameImageView.setMaxWidth(Cellwidth);
            layout.addView(mFrameImageView, frameI);        	
        }
        
       return layout;
	}
    public class ImageLoadCallback implements CompleteListener { 
		@Override
		public void resultCallback(int position , ImageView imageview , Drawable image) {
			// Stores even a null result; the drawable goes to the ImageView captured when the task
			// started, not to mImageView, which later getView calls overwrite.
			dataDrawable.put(position, image);

			imageview.setImageDrawable(image);
		}
    }
    
	/**
	* Downloads an image off the UI thread and hands it to the listener.
	*/
	public class DownloadImage extends AsyncTask<String, Integer, Drawable> 
	{
		
		private int position;
		private ImageView imageView;
		private CompleteListener listener;
		
		public DownloadImage(int position , ImageView image ,CompleteListener listener)
		{	
			this.position = position;
			this.imageView = image;
			this.listener = listener;
		}
		
		@Override
		protected Drawable doInBackground(String... params) 
		{
			return downloadImage(params[0]);
		}
		
		@Override
		protected void onPostExecute(Drawable image) 
		{
			// Runs on the UI thread, where the listener can update the view.
			listener.resultCallback(position , imageView , image);
		}
		
		private Drawable downloadImage(String _url) 
		{
			BitmapDrawable drawable = null;
			
			// Any exception while opening or reading the URL is logged and the method returns
			// null.
			try {
				URL url = new URL(_url);
				
				InputStream in= url.openStream();
				
				BufferedInputStream buf = new BufferedInputStream(in);
				
				Bitmap bMap = BitmapFactory.decodeStream(buf);
				if (in != null)
				{
					in.close();
				}
				if (buf != null)
				{
					buf.close();
				}
				
				drawable = new BitmapDrawable(bMap);
			}catch (Exception e) {
				Log.e("Error reading file", e.toString());		
			}
			return drawable;
		}
	}

	public interface CompleteListener{
		public void resultCallback(int position, ImageView imageview , Drawable image);
	}
}
