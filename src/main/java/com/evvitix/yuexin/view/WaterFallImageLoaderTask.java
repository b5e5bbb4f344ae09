/*
 * Loads one waterfall thumbnail off the UI thread and shows it in the given ImageView. The
 * constructor picks a server folder from type, builds the full URL and tags the ImageView with it.
 * doInBackground reads the bitmap through WaterFallBitmapCache from local storage, first
 * downloading it with FileUtil when it is missing and the device is online. onPostExecute sets the
 * bitmap only if the view's tag still matches.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.util.SystemUtil;

/**
 * 
 * @Description : 用于加载瀑布流界面的缩略图
 */
public class WaterFallImageLoaderTask extends AsyncTask<String, Void, Bitmap>{

    private String uriPath = null;

    private Context context = null;

    /**
     * Local folder prefix. It is joined to the file name with no separator, so "a.jpg" becomes
     * "userActivitya.jpg".
     */
    private String filePath = "userActivity";
    
    private String path = null;

    int type = -1;

    private  ImageView imageView = null;

    String url = null;
    
    public WaterFallImageLoaderTask(Context context,
            ImageView imageView ,String uriPath,int type) {
    	this.uriPath = uriPath;
        this.type = type;
    	this.context = context;
    	this.imageView = imageView;
    	// Types 0 to 4 each pick a folder. For any other value path stays null, so the tag and url
    	// begin with "null".
    	switch(type){
        case 0:
        	this.path="http://img.photo-host.example/avatar/";
            break;
        case 1:
        	this.path="http://img.photo-host.example/userActivity/";
            break;
        case 2:
        	this.path="http://img.photo-host.example/UserPhotos/";
            break;
        case 3:
        	this.path="http://img.photo-host.example/question/";
            break;
        case 4:
        	this.path="http://img.photo-host.example/StarGroupImage/";
            break;
        	
    	
    	}
    	
		// The tag records which image this view currently wants. A later task on the same recycled
		// view overwrites it, and onPostExecute then drops the earlier task's result.
		this.imageView.setTag(path+uriPath);
		
		url=path+uriPath;
    }
	@Override
	protected Bitmap doInBackground(String... path) {
		return loadImageFile(uriPath);
	}
	
	/** 
	 * 加载本地小图（如果本地没有则从服务器端下载回来)
	 * @param filename 文件名 
	 * @return 加载到的图片，失败时为null
	 */
	private Bitmap loadImageFile(String filename){
		try{
			Bitmap bmp = null;
			//文件名(活动为userActivity)
			String pohotname = filePath + filename;
			//缩略图文件名
			String filenmae =  pohotname.substring(0, pohotname.lastIndexOf(".")) + ".+"; 
			//文件的全路径
			String iamgefilename = FileUtil.getRootPath() + filenmae;
			//判断指定的文件名是否存在
			if(FileUtil.isExists(filenmae)){
			    bmp = WaterFallBitmapCache.getInstance().getBitmap(iamgefilename);
			}else{
				if(SystemUtil.isConnectInternet(context)){
					//如果该文件不存在
					boolean isDown = FileUtil.downImgByFullPath(path + filename, filePath + filename);
					// After a successful download the same cached lookup is used as in the local
					// case. A failed download or no connection leaves bmp null.
					if(isDown){
						bmp = WaterFallBitmapCache.getInstance().getBitmap(iamgefilename);
					}
				}
			}
			 return bmp;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// Compares against the tag set in the constructor, so a result for a view that has since
		// been bound to another image is skipped.
		if(imageView != null && result != null && url.equals(imageView.getTag().toString())){
			imageView.setImageBitmap(null);
			imageView.setImageBitmap(result);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		cancel(true);
	}
}
