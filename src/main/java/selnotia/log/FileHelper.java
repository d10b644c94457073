/*
 * Provides file utilities plus directory resolution under external storage. Static helpers copy,
 * read, write, size and delete files and directory trees; most catch exceptions and report failure
 * as false, null or an empty string, while copyFile lets I/O errors propagate. Instances read the
 * base, district and kind names from resources when constructed and join them into
 * <external>/<base>/<district> and <external>/<base>/<kind> paths, creating each missing level
 * through ensureDir. Image lookup and cleanup build on those paths: images live in the fixed
 * img_wh32 folder, and clearImgDirs and clearAudioDirs remove base-dir subfolders by name.
 */
package selnotia.log;

import android.content.Context;
import android.os.Environment;

import selnotia.koudaits.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHelper 
{
  public static String TAG = "FileIO-tag";
  protected Context context = null;
  protected String base;
  protected String kind = null;
  protected String district;

  /**
   * With a null context, base, district and kind stay null and only a log line records it.
   */
  public FileHelper(Context c) {
    context = c;
    if(context != null) {
      base = context.getResources().getString( R.string.selnotia_base );
      district = context.getResources().getString( 
          R.string.selnotia_district );
      kind = context.getResources().getString(R.string.ibg_kind);
    } else {
      Logger.log(TAG, "exception----- context is null!");
    }
  }
  
  /**
   * Returns a new helper on every call; nothing is cached or shared.
   */
  public static FileHelper getInstance(Context c) {
    return new FileHelper( c );
  }

  /**
   * Overwrites dest with a copy of src in 4096-byte chunks. The output is opened only after the
   * input opens, so a missing source throws before dest is created or truncated. Read and write
   * errors propagate, but close errors are swallowed.
   */
  public static void copyFile(File src, File dest) throws IOException {
    FileInputStream fis = new FileInputStream(src);
    try {
      FileOutputStream fos = new FileOutputStream(dest);
      try {
        byte[] buf = new byte[4096];
        int i;
        while (-1 != (i = fis.read(buf))) {
          fos.write(buf, 0, i);
        }
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
          }
        }
      }
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Overwrites f with content in the platform default charset. Returns true only when creating,
   * writing and closing all succeed; any exception, including one from a null content, is caught
   * and gives false.
   */
  public static boolean writeFile(File f, String content) {
    boolean status = false;
    try {
      if( ! f.exists() ) {
        f.createNewFile();
      }
      FileOutputStream out = new FileOutputStream( f );
      try {
      
      OutputStreamWriter ow = new OutputStreamWriter(out);
       
      ow.write( content, 0, content.length() );
      
      // Closing the writer flushes its buffered characters into out; the finally block still
      // closes out if writing throws first.
      ow.close();
      
      } finally {
        out.close();
      }
      status = true;
    } catch( Exception e ) {
    }

    return status;
  }
    
  /**
   * fileSize reports 0 for missing or unreadable files too, so those are also marked. deleteOnExit
   * removes the file only when the VM exits, not now.
   */
  public static void deleteIfEmpty(String fileName ){
    File f = new File( fileName );

    if( fileSize(f) <= 0 ) {
      f.deleteOnExit();
    }
  }

  /**
   * Reads the whole file in 4096-char chunks using the default charset. Returns "" when the file
   * is missing or reading fails, so callers cannot tell a failure from an empty file.
   */
  public static String readFile(File f) { 
    StringBuffer strBuf = new StringBuffer();

    char[] inputBuffer = new char[4096];

    if( !f.exists() ) {
      return "";
    }

    try {
      FileInputStream ifs = new FileInputStream( f );
      try {

      InputStreamReader ir = new InputStreamReader(ifs);

      while( true) {
        int charRead = ir.read( inputBuffer, 0, inputBuffer.length );

        if( -1 == charRead ) {
          break;
        }

        strBuf.append(inputBuffer, 0, charRead);
      }

      ir.close();
      } finally {
        ifs.close();
      }
      
      return strBuf.toString();

    } catch( Exception e ) {
      e.printStackTrace();
    }

    return ""; 
  }

  /**
   * Returns false for null, the mkdirs result when the path is missing, and true for any existing
   * path, directory or not.
   */
  public static boolean ensureDir(String dir) {
    if( dir == null ) {
      return false;
    }
    File d = new File(dir);

    if( ! d.exists() ) {
      return d.mkdirs();
    }

    return true;
  }
    
  /**
   * Returns false for null or when creation throws (for example when the parent directory is
   * missing), true when f already exists, otherwise the createNewFile result.
   */
  public static boolean ensureFile(File f) {
    boolean ret_value = false;

    try {
      if(f != null)
      {
        if( !f.exists() ) {
          ret_value = f.createNewFile();
        } else {
          ret_value = true;
        }
      }
    } catch( Exception e ) {
      e.printStackTrace();
    }

    return ret_value;
  }
  
  //复制单个文件
  public static boolean copyFileByPath(String oldPath, String newPath) { 
    // Returns false without touching newPath when oldPath does not exist, and true only after both
    // streams closed without error; any failure prints a message and a stack trace and yields
    // false.
    boolean ret_value = false;
    try { 
        int bytesum = 0; 
        int byteread = 0; 
        File oldfile = new File(oldPath); 
        if (oldfile.exists()) { //文件存在时 
            InputStream inStream = new FileInputStream(oldPath); //读入原文件 
            try {
            FileOutputStream fs = new FileOutputStream(newPath);
            try {
            byte[] buffer = new byte[512]; 
            while ( (byteread = inStream.read(buffer)) != -1) { 
                bytesum += byteread; //字节数 文件大小 
                fs.write(buffer, 0, byteread); 
            } 
            } finally {
                fs.close();
            }
            } finally {
                inStream.close();
            }
            ret_value = true;
        }
    } 
    catch (Exception e) { 
        System.out.println("复制单个文件操作出错"); 
        e.printStackTrace();
    } 

    return ret_value; 
  }

  /**
   * Size is taken from available() on a freshly opened stream; null, missing or unopenable files
   * give 0.
   */
  public static int fileSize(File f) {
    FileInputStream ifs = null;

    int ret_value = 0;

    try {
      if(f != null)
      {
        ifs = new FileInputStream( f );

        ret_value = ifs.available();

        ifs.close();
        ifs = null;
      }
    } catch( Exception e ) {
      e.printStackTrace();
    }
    
    return ret_value;
  }

  /**
   * Children are deleted before the directory itself, since a non-empty directory cannot be
   * deleted. Only the final delete decides the result: if a child fails, the parent stays
   * non-empty, its delete fails and false is returned. When listFiles returns null the child pass
   * is skipped.
   */
  public static boolean deleteRecursive(File fileOrDirectory) {
    boolean v = false;
    File[] children = fileOrDirectory.isDirectory() ? fileOrDirectory.listFiles() : null;
    if (children != null)
      for (File child : children) {
        v = deleteRecursive(child);
      }

    v = fileOrDirectory.delete();
    return v;
  }

  /**
   * Deletes each direct subdirectory of dir whose name contains subKey as a substring, so "img"
   * matches "img_wh32". Plain files and subdirectories lacking read or write permission are
   * skipped. Returns true if at least one deletion succeeded and also when listFiles returns null;
   * an unusable dir, an empty one or no match gives false.
   */
  public static boolean deleteMatchingSubdirs(File dir, String subKey) {
    boolean statusDone = false;

    if( dir != null && dir.isDirectory() 
        && dir.canRead() && dir.canWrite() ) 
    {
      File[] subdirs = dir.listFiles();

      if( subdirs == null) {
        return true;
      }

      for( int i=0; i<subdirs.length; i++ )
      {
        File subdir = subdirs[i];

        if( subdir.isDirectory() && subdir.canWrite()
            && subdir.canRead() )
        {
          String dirName = subdir.getName();

          if( dirName != null && 
              dirName.indexOf( subKey ) >= 0 ) 
          {
            if( deleteRecursive( subdir ) ) {
              statusDone = true;
            }
          }
        }
      }
    } 

    return statusDone;
  }

  /**
   * Creates a throwaway helper just to resolve the path, so the resource strings are read again on
   * every call.
   */
  public static String getSubPathOf( Context c, String path ) {
    return FileHelper.getInstance( c )
      .getDistrictSubPath( path );
  }

  //path sub-dir of /sdcard/base/district/
  public String getDistrictSubPath( String path ) 
  {
    String result = null;

    // Creates <external>/<base>/<district> first and then path beneath it; null means either level
    // could not be created. With path "audio" the result ends in /<base>/<district>/audio.
    File exist_path = Environment.getExternalStorageDirectory();

    StringBuffer districtDir = 
                StringUtil.append(new StringBuffer(exist_path.getAbsolutePath()), 
                                  "/", base, "/", district);

    if( FileHelper.ensureDir( districtDir.toString() ) ) {
    	
      districtDir = 
        StringUtil.append(districtDir, "/", path );

      if( FileHelper.ensureDir( districtDir.toString() ) ) {
    	  
        result = districtDir.toString();
      }
    }

    return result;
  }
  
//path sub-dir of /sdcard/base/kind/
      public String getKindSubPath( String path ) 
      {
        String result = null;

        // Same two-step creation as getDistrictSubPath, under the kind folder instead of district.
        File exist_path = Environment.getExternalStorageDirectory();

        StringBuffer kindDir = 
                    StringUtil.append(new StringBuffer(exist_path.getAbsolutePath()), 
                                      "/", base, "/", kind);
             

        if( FileHelper.ensureDir( kindDir.toString() ) ) {
        	
        	kindDir = 
            StringUtil.append(kindDir, "/", path );

          if( FileHelper.ensureDir( kindDir.toString() ) ) {
        	  
            result = kindDir.toString();
          }
        }

        return result;
      }
  
  /**
   * Same as getDistrictSubPath with the fixed subfolder img_wh32, which findImageFile searches and
   * clearImageDir deletes.
   */
  public String getImgWh32Dir() {
    String result = null;

    File exist_path = Environment.getExternalStorageDirectory();

    StringBuffer districtDir = 
                StringUtil.append(new StringBuffer(exist_path.getAbsolutePath()), 
                                  "/", base, "/", district);

    if( FileHelper.ensureDir( districtDir.toString() ) ) {
      districtDir = 
        StringUtil.append(districtDir, "/img_wh32");

      if( FileHelper.ensureDir( districtDir.toString() ) ) {
        result = districtDir.toString();
      }
    }

    return result;
  }
  
  
  /**
   * 获取外部存储上的 base/district 目录路径。
   * @return　如果没有外部存储，返回　null;
   */
  public String getBaseDir() {

    // Unlike the other path builders this creates nothing, so the returned directory may not exist
    // yet.
    File exist_path = Environment.getExternalStorageDirectory();

    if( exist_path == null ) {
      return null;
    }

    StringBuffer districtDir = 
                StringUtil.append(new StringBuffer(exist_path.getAbsolutePath()), 
                                  "/", base, "/", district);
    return districtDir.toString();
  }

  static public String getExternalPath()  
  {
    // Returns null when the storage root is null, missing or unreadable; hasExternalStorage relies
    // on this.
    File rootDir = Environment.getExternalStorageDirectory();

    if( rootDir == null ) return null;

    if( !rootDir.exists() || !rootDir.canRead() ) {
      return null; 
    }

    return  rootDir.getAbsolutePath();    
  }

  public boolean clearImageDir() {
    boolean statusDone = false;

    File exist_path = Environment.getExternalStorageDirectory();

    // getImgWh32Dir creates the folder if needed before it is deleted with its contents. True when
    // deleted or absent; false if it could not be created, is not a directory, or deletion failed.
    String dirName = getImgWh32Dir();

    if( dirName != null ) {
      File dir = new File( dirName );
    
      if( dir != null && dir.exists() ) {
        Logger.log( TAG, dir + " is dir:" + dir.isDirectory() );

        if( dir.isDirectory() ) {

          if( FileHelper.deleteRecursive( dir ) ) {
            statusDone = true;
          }
        }
        
      } else {

        statusDone = true;
      }
    }

    return statusDone;
  }

  public boolean clearImgDirs() {
    boolean statusDone = false;

    File exist_path = Environment.getExternalStorageDirectory();

    // Deletes every subfolder of the base dir whose name contains "img", img_wh32 included; true
    // if at least one was removed.
    String dirName = getBaseDir();

    if( dirName != null ) {
      File dir = new File( dirName );
    
      if( dir != null ) {
        if( FileHelper.deleteMatchingSubdirs( dir, "img" ) ) {
          return true;
        }
      }
    }

    return statusDone;
  }

  public boolean clearAudioDirs() 
  {
    // Same as clearImgDirs for subfolders whose names contain "audio"; also false when there is no
    // external storage directory.
    String dirName = getBaseDir();

    if(dirName == null) {
      return false;
    }

    if( deleteMatchingSubdirs( new File(dirName), "audio" ) ) {
      return true;
    }

    return false;
  }

  static public boolean hasExternalStorage() {
    String externalPath = getExternalPath();

    if( externalPath == null ) {
      return false;
    }

    return true;
  }

  /**
   * 根据图片名称查找图片文件，如果不存在，返回null;
   */
  public File findImageFile(String fileName, String extension){
    // Looks up <base dir>/img_wh32/<fileName>.<extension>, with extension defaulting to "jpg":
    // name "a" with a null extension gives .../img_wh32/a.jpg. Nothing is created, and any missing
    // level gives null.
    String postfix = "";
    String districtDir = getBaseDir();
    File districtDirFile = new File( districtDir );

    if( districtDirFile.exists() ) {
      StringBuffer imgDir = 
                  StringUtil.append(new StringBuffer(districtDir), 
                                    "/img_wh32");
      File imgDirFile = new File( imgDir.toString() );
      if( imgDirFile.exists() ) {
        if( extension == null ) {
          postfix = "jpg";
        } else {
          postfix = extension;
        }
        StringBuffer fileBuffer = 
          StringUtil.append(new StringBuffer(imgDir), 
                            "/", fileName, ".", postfix );

        String imgFileName = fileBuffer.toString();
        Logger.log( TAG, "img-fileName:" + imgFileName );
        File f = new File( imgFileName );
        if( f.exists() ) {
          
          return f;
        }
        
      }
    }
        
    return null;
  }
  
  public File findImageFileIn(String subPath, String fileName, String extension){
    // Same lookup as findImageFile, but in the caller's subPath under the base dir instead of
    // img_wh32.
    String postfix = "";
    String districtDir = getBaseDir();
    File districtDirFile = new File( districtDir );

    if( districtDirFile.exists() ) {
      StringBuffer imgDir = 
                  StringUtil.append(new StringBuffer(districtDir), 
                                    "/", subPath );
      File imgDirFile = new File( imgDir.toString() );
      if( imgDirFile.exists() ) {
        if( extension == null ) {
          postfix = "jpg";
        } else {
          postfix = extension;
        }
        StringBuffer fileBuffer = 
          StringUtil.append(new StringBuffer(imgDir), 
                            "/", fileName, ".", postfix );

        String imgFileName = fileBuffer.toString();
        Logger.log( TAG, "img-fileName:" + imgFileName );
        File f = new File( imgFileName );
        if( f.exists() ) {
          
          return f;
        }
        
      }
    }
        
    return null;
  }
}
