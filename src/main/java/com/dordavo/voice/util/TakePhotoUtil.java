/*
 * Launches the camera or an image picker for an activity, and can pass a saved photo to UCrop for
 * cropping. takePhoto picks a storage directory and a time-stamped file name, stores the absolute
 * path in the shared static photoPath, then starts either the capture intent or the gallery
 * intent. startCropImage reads the same photoPath, so it must run after a path has been set. Each
 * flow uses its own request code, from 1011 to 1015, so the caller's result handler can tell the
 * outcomes apart.
 */
package com.dordavo.voice.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TakePhotoUtil {
	/**
	 * Absolute path of the latest target photo, written by takePhoto and read by takePicture and
	 * startCropImage. Because it is static, every caller shares it and each takePhoto call
	 * overwrites it.
	 */
	public static String	photoPath;
	
	/**
	 * 拍照或者打开相册
	 * 
	 * @param mContext
	 * @param iscrop    如果为true,则启动裁剪，为false则不进行裁剪
	 * @param type    0为拍照    1为打开相册
	 */
	public static void takePhoto(Activity mContext, boolean iscrop, int type) {
		File path = getPhotoPath(mContext);  
        String filename = getPhotoName();  
        // Set before either intent starts, because takePicture builds its output Uri from this
        // field.
        photoPath=new File(path, filename).getAbsolutePath();
        try {
			// Opening and closing the stream creates or truncates an empty file with this name in
			// the app's private internal files directory. An IOException only shows a toast, and
			// the launch still goes ahead.
			FileOutputStream fos = mContext.openFileOutput(  
			        filename,   
			        Context.MODE_PRIVATE);  
			fos.close();
		} catch (IOException e) {
			Utility.toastGolbalMsg(mContext, "照片读写权限开放失败");
		}
        // Any type other than 1, not only 0, falls through to the camera.
        if(type==1){
        	openGallery(mContext,iscrop);
        }else{
        	takePicture(mContext,iscrop);
        }
	}
	
	 /** 
     * 获得照片存放的路径  怎么存放 
     * @param mContext 
     * @return 
     */  
    public static File getPhotoPath(Context mContext) {  
        // Tries three locations in turn: the app-specific external DCIM directory when external
        // storage is mounted, then the internal files directory, then the system data directory.
        // Each later step runs only when the earlier one left rootPath null; the last also runs
        // when the directory does not exist.
        File rootPath = null;  
        boolean sdCardExist = android.os.Environment.getExternalStorageState().equals(  
                android.os.Environment.MEDIA_MOUNTED);  
        if (sdCardExist) {  
            try{  
                rootPath = mContext.getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM);  
                // mkdir creates only the last path segment, so a missing parent leaves the
                // directory absent and the exists check below discards it.
                if(rootPath!= null && !rootPath.exists()) {  
                    rootPath.mkdir();  
                }  
                if(!rootPath.exists()) {  
                    rootPath = null;  
                }  
                // An unwritable directory is dropped too, so the code falls back to internal
                // storage.
                if(!rootPath.canWrite()) {  
                    rootPath = null;  
                }  
            } catch (Exception e) {  
                rootPath = null;  
            }          
        }  
        if (rootPath == null) {  
            try{  
                rootPath = mContext.getFilesDir();  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
        if (rootPath == null || !rootPath.exists()) {  
            rootPath = Environment.getDataDirectory();   
        }  
        return rootPath;  
    }  
    
    
    /** 
     * 用当前时间给取得的图片命名 
     * @return 
     */  
    private static String getPhotoName() {  
        // Names have one-second resolution, so two calls in the same second produce the same name
        // and the same photoPath. Locale.US keeps the digits ASCII whatever the device locale is.
        Date date = new Date();  
        SimpleDateFormat SDF = new SimpleDateFormat( "yyyyMMddHHmmss",Locale.US);
        String photoName = SDF.format(date) + ".jpg";  
        return photoName;  
    }  
    
    private static void takePicture(Activity mContext,boolean isCrop) {  
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        Uri imageUri = Uri.fromFile(new File(photoPath));  
        // The camera app writes its full-size image to photoPath through EXTRA_OUTPUT.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
        intent.putExtra("return-data", true);  
        try {  
            // Request code 1011 marks a capture that should be cropped afterwards; 1012 marks one
            // that should not.
            if(isCrop){
            	mContext.startActivityForResult(intent, 1011);
            }else{
            	mContext.startActivityForResult(intent, 1012);
            }
        } catch (Exception e) {  
        	Utility.toastGolbalMsg(mContext, "打开相机失败");  
        }   
    }  
    
    private static void openGallery(Activity mContext,boolean isCrop){
    	// Cropping requests use ACTION_PICK with request code 1013. Non-cropping requests use
    	// ACTION_GET_CONTENT with code 1014, plus extras asking for returned data and JPEG output.
    	if(isCrop){//裁切
	    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK); 
	        photoPickerIntent.setType("image/*"); 
	        try {  
	        	mContext.startActivityForResult(photoPickerIntent,1013);
	        }catch(Exception e){
	        	Toast.makeText(mContext, "无法打开相册",Toast.LENGTH_SHORT).show();
	        } 
    	}else{			
    	   Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
           intent.setType("image/*");
           intent.putExtra("return-data", true);
           intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
           try {
        	   mContext.startActivityForResult(intent,1014);
           } catch (Exception e) {
              Toast.makeText(mContext, "无法打开相册",Toast.LENGTH_SHORT).show();
           }
    	}
    }
    
    /**
     * 裁剪Image
     * @param mContext
     * @param scaleTypeX  裁剪比例 x
     * @param scaleTypeY   裁剪比例 y
     */
    public static void startCropImage(Activity mContext,int scaleTypeX,int scaleTypeY) {  
    	//采用UCrop裁剪照片
    	 Uri sourceUri = Uri.fromFile(new File(photoPath));
    	 UCrop uCrop = UCrop.of(sourceUri);
    	 // The x:y ratio constrains the crop frame; for example, 1 and 1 give a square.
    	 uCrop.withAspectRatio(scaleTypeX, scaleTypeY);
    	 // The result is capped at 800 by 800 pixels and delivered to the activity under request
    	 // code 1015.
    	 uCrop.withMaxResultSize(800,800).start(mContext, 1015);
    }  
}
