/*
 * Extracts a zip archive into a folder and reports progress through the IProgress callback.
 * unzipFile counts entries in a first pass, then streams each entry to disk. It sends one BEGIN
 * record, two ING records per entry (before and after, marked success or failure) and one END
 * record, all from the calling thread and in one reused WEZipProgress object. asyncUnzipFile runs
 * this on a new thread. entryFile checks each output path against the target folder.
 */
package com.tq.we.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class WEZip {
	
	public interface IProgress {
		public void onUnzip( WEZipProgress progress );
	}

	/**
	 * Reads the whole archive once just to count entries; returns -1 if it cannot be read.
	 */
	public static int getZipEntryCount( String zipFilePath ) {
		try{
			File zip = new File( zipFilePath );
	    	InputStream ins = new FileInputStream( zip );
	    	ZipInputStream zins = new ZipInputStream( ins );
	    	int count = 0;
			while( zins.getNextEntry() != null ){
				count++;
			}
			zins.close();
			ins.close();
			return count;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	private static File entryFile( String targetPath, String zipPath ) throws IOException {
		// Canonical paths resolve '..' segments and symbolic links before the check. For example,
		// with target /data/w, entry ../x becomes /data/x, which lacks the /data/w/ prefix and
		// throws. A path equal to the target itself passes.
		String base = new File( targetPath + File.separator ).getCanonicalPath();
		File file = new File( targetPath + File.separator + zipPath );
		String path = file.getCanonicalPath();
		String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
		if ( !path.equals( base ) && !path.startsWith( prefix ) ) {
			throw new IOException( "Zip entry outside target folder: " + zipPath );
		}
		return file;
	}
	
	public static boolean unzipFile( final String targetPath, final String zipFilePath, IProgress progress ) {
		WEZipProgress cprog = new WEZipProgress();
		// May be -1 if the count pass failed; it is only reported and never bounds the loop.
		cprog.count = getZipEntryCount( zipFilePath );
		cprog.index = 0;
		try {
			File zip = new File( zipFilePath );
	    	InputStream ins = new FileInputStream( zip );
	    	ZipInputStream zins = new ZipInputStream( ins );
	        
	        if (progress != null) {
	        	cprog.what = WEMsg.UNZIP_BEGIN;
	        	cprog.memo = "开始解压";
	        	cprog.filePath = zipFilePath;
	        	progress.onUnzip( cprog );
	        }
	        
	        ZipEntry ze = null;
	        final int UNZIP_BUFLEN = 50*1024;	//50k
	        // One 50 KB buffer is reused for every entry.
	        byte[] kbf = new byte[ UNZIP_BUFLEN ];
	        while( (ze = zins.getNextEntry()) != null ) {
	        	final String zipPath = ze.getName();
	        	// Incremented before the first report, so index runs from 1 to count; three
	        	// entries report 1,1,2,2,3,3 and then 3 with END.
	        	cprog.index++;
	        	if ( progress != null ) {
		        	cprog.what = WEMsg.UNZIP_ING;
		        	cprog.memo = "正在解压";
		        	cprog.filePath = zipPath;
		        	progress.onUnzip( cprog );
	        	}
	        	// A failure inside one entry is reported and extraction moves on. Errors outside
	        	// this block, such as reading the next entry header, end the run with false and no
	        	// END record.
	        	try {
		        	if (!ze.isDirectory()) {
		        		File file = entryFile( targetPath, zipPath );
		        		
		        		if( !file.exists() ) {
			        		File pathDir = file.getParentFile();
		                    pathDir.mkdirs();
		                    file.createNewFile();
		        		}
		        		// An existing file is truncated and rewritten.
		        		FileOutputStream out = new FileOutputStream(file);
		                int bufLen = zins.read(kbf);
		                // read returns -1 at the end of the current entry, so this loop copies
		                // exactly one entry.
		                while (bufLen > 0) {
		                    out.write(kbf, 0, bufLen);
		                    bufLen = zins.read(kbf);
		                }
		        		out.close();
		        	} else {
		        		File folder = entryFile( targetPath, zipPath );
                        if (!folder.exists()){
                            folder.mkdirs();
                        }
		        	}
		        	if ( progress != null ) {
			        	cprog.what = WEMsg.UNZIP_ING;
			        	cprog.memo = "解压成功";
			        	cprog.filePath = zipPath;
			        	progress.onUnzip( cprog );
		        	}
	        	} catch ( Exception e ) {
	        		if ( progress != null ) {
	        			cprog.what = WEMsg.UNZIP_ING;
	        			cprog.memo = "解压失败";
	        			cprog.filePath = zipPath;
	        			progress.onUnzip( cprog );
	        		}
	        	}
	        }
	        zins.close();
	    	ins.close();
	    	if (progress != null) {
	        	cprog.what = WEMsg.UNZIP_END;
	        	cprog.memo = "解压结束";
	        	cprog.filePath = "";
	        	progress.onUnzip( cprog );
	        }
	        return true;
		} catch( Exception e ) { 
			e.printStackTrace();
	    }
	    return false;
	}
	
	public static void asyncUnzipFile( final String targetPath, final String zipFilePath, final IProgress progress ) {
		(new Thread(new Runnable() {
            public void run () {
            	// The boolean result is dropped; the caller learns of completion only from the
            	// UNZIP_END record.
            	unzipFile( targetPath, zipFilePath, progress );
            }
        })).start();
	}

}
