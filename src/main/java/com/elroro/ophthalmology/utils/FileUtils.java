/*
 * Builds paths under the external storage root and copies streams and directory trees into files
 * there. SDCARD_PATH is computed once when the class loads and ends with '/'. The path getters and
 * the relative-name methods append their arguments to it. writeSDFileInput combines createSDDir
 * and createSDFile to copy a stream into a new file, while copyFile and copyFileWithDirector take
 * full paths. Failures surface as IOException, or in writeSDFileInput as a null return.
 */
package com.elroro.ophthalmology.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	
	public final static String SDCARD_PATH = Environment.getExternalStorageDirectory() +"/"; 
	
	public static String getDecPath(){
		return SDCARD_PATH + "doc/";
	}
	
	public static String getDecPathByChapterId(String courseId, String chapterId){
		// Example: courseId "c1" and chapterId "7" give SDCARD_PATH + "doc/c1/7/"; a null id is
		// concatenated as the text "null".
		return SDCARD_PATH + "doc/" + courseId + "/" + chapterId + "/";
	}
	
	public static String getDownloadPathByChapterId(String courseId, String chapterId){
		// Returns the same directory as getDecPathByChapterId for the same arguments.
		return SDCARD_PATH + "doc/" + courseId + "/" + chapterId + "/";
	}
	
	/**
	 * 根据课程ID获取下载路径  讲义、课件
	 * @param courseId
	 * @return
	 */
	public static String getDownloadPathById(String courseId){
		return SDCARD_PATH + "doc/" + courseId + "/";
	}
	
	/**
	 * 期刊、杂志下载目录
	 * @return
	 */
	public static String getDownloadPath(){
		return SDCARD_PATH + "PDF/";
	}
	
	public static String getDownloadVideoPath(){
		return SDCARD_PATH+ "Android/data/com.visionly.doctor/video/";
	}
	
    public static String getDownloadAudioPath(){
    	return SDCARD_PATH+ "Android/data/com.visionly.doctor/audio/";
	}
	
	/**
     * 判断SD卡是否可用
     * @return 
     */
    public static boolean isSDCardAvailable(){
        // True only for MEDIA_MOUNTED, so storage mounted read-only counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
  
    /**
     * 在SD卡上创建文件
     * @param fileName
     * @return
     * @throws java.io.IOException
     */
	public static File createSDFile(String fileName) throws IOException {
		File file = new File(SDCARD_PATH + fileName);
		// The boolean from createNewFile is dropped, so an existing file is returned unchanged; a
		// missing parent directory makes this throw IOException.
		file.createNewFile();
		return file;
	}  
  
    /**
     * 在SD卡上创建目录 
     * @param dirName 必须不能以"/"开始
     * @return
     */
    public static File createSDDir(String dirName){
        File dir = new File(SDCARD_PATH + dirName);
        if (!dir.exists()){
            // mkdirs also creates every missing parent directory.
            dir.mkdirs();  
        }
        return dir;  
    }
    
	/**
	 * 判断文件是否存在
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist(String fileName) {
		// fileName is relative to SDCARD_PATH, whereas isFileExist1 takes an absolute path.
		File file = new File(SDCARD_PATH + fileName);
		return file.exists();
	}
	
	/**
	 * 判断文件是否存在 绝对路径
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist1(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}
    
	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 * @param path 定位
	 * @param fileName 名称
	 * @param input 数据
	 * @return
	 */
	public static File writeSDFileInput(String path, String fileName, InputStream input) {  
		// 要创建的文件
		File file = null;  
		// 文件输出流
		OutputStream output = null; 
        try {
        	/**
             * 创建路径的时候一定要注意,不要用"/"开始
             */
            createSDDir(path);  
            // The file name is appended directly, so path must end with '/'. With path "doc/a/"
            // and fileName "x.pdf" the result is doc/a/x.pdf, but with "doc/a" it would be
            // doc/ax.pdf, outside the created directory.
            file = createSDFile(path + fileName);  
            // 获得文件的输出流  
            output = new FileOutputStream(file);  
            // 读取的内容  
            byte buffer[] = new byte[4 * 1024];  
            // read fills up to 4096 bytes and returns the count, or -1 at end of stream; each pass
            // writes only that many bytes.
            int temp; 
            // 一直读到输入流末尾  
            while ((temp = input.read(buffer)) != -1) {
                // 把数据写入到文件中
                output.write(buffer, 0, temp);  
            }  
            // 数据刷出  
            output.flush();  
		} catch (IOException e) {  
	        // On an error the partly written file is removed and null is returned.
	        e.printStackTrace();  
	        if (file != null) {
	        	file.delete();
	        }
	        file = null;
		} finally {  
		   try {  
			  // 关闭文件输出流
			   if (output != null) {
				   // Only the output is closed here; the input stream stays open for the caller.
				   output.close();
			   }
		   } catch (IOException e) {  
			   e.printStackTrace();  
		   } 
		} 
		return file;  
	}
	
	/**
	 * @param ins 输入流
	 * @param path 文件存放目录路径
	 * @param name 文件名
	 * @throws IOException
	 */
	public static void copyFile(InputStream ins, String path, String name) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// path and name are joined with '/', so path needs no trailing separator.
		File file = new File(path + "/" + name);
		if (!file.exists()) {
			file.createNewFile();
		}
		// FileOutputStream truncates an existing file, so an earlier copy is overwritten.
		FileOutputStream fos = new FileOutputStream(path + "/" + name);
		try {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = ins.read(buffer)) > 0) {

			fos.write(buffer, 0, len);

		}
		// Unlike writeSDFileInput, this closes the caller's input stream, also when an
		// exception occurs.
		fos.flush();
		} finally {
			try {
				ins.close();
			} finally {
				// The inner finally closes fos even when closing ins throws.
				fos.close();
			}
		}
	}
	
	/**
	 * 删除文件，目录不删除
	 * @param strFile 文件路径
	 * @throws IOException
	 */
	public static void deleteFile(String strFile) throws IOException {
		File file = new File(strFile);
		// Directories are left alone. A path that does not exist is neither a file nor a
		// directory, so nothing happens, and the result of delete is ignored.
		if (file.isDirectory()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 将指定目录下的所有文件拷贝到另外一个目录
	 * @param srcDirector
	 * @param desDirector
	 * @throws IOException
	 */
	public static void copyFileWithDirector(String srcDirector,
			String desDirector) throws IOException {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		int len;
		byte[] buf = new byte[5 * 1024];
		File desDir = new File(desDirector);
		desDir.mkdirs();
		File file = new File(srcDirector);
		// srcDirector must be an existing directory, because listFiles returns null otherwise and
		// tempList.length then throws NullPointerException.
		File[] tempList = file.listFiles();
		for (int i = 0; i < tempList.length; i++) {
			if (tempList[i].isFile()) {
				Log.i("copy", "拷贝：" + tempList[i].getAbsolutePath() + "-->"
						+ desDirector + "/" + tempList[i].getName());
				fis = new FileInputStream(tempList[i]);
				try {
					// An existing target file with the same name is overwritten.
					fos = new FileOutputStream(desDirector + "/"
							+ tempList[i].getName());
					try {
						while ((len = fis.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						fos.flush();
					} finally {
						// Streams close in reverse order of opening, and each close runs even when
						// the copy loop throws.
						fos.close();
					}
				} finally {
					fis.close();
				}

			}
			if (tempList[i].isDirectory()) {
				Log.i("copy", "拷贝：" + tempList[i].getAbsolutePath() + "-->"
						+ desDirector + "/" + tempList[i].getName());
				// Recurses into each subdirectory. For example, source "a" with a subfolder "b"
				// copies "a/b" into desDirector + "/b", which that call's mkdirs creates.
				copyFileWithDirector(srcDirector + "/" + tempList[i].getName(),
						desDirector + "/" + tempList[i].getName());

			}
		}
	}

}
