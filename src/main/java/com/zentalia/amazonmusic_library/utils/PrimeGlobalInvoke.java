/*
 * Static helpers used across the library: array utilities, text and binary file I/O, a
 * bit-inverting codec over gb2312 text, date parsing and formatting, network checks, dp-to-pixel
 * conversion, log appending, and bitmap padding and loading. The only state the methods share is
 * g_NetWorkContext, which the no-argument network checks read. Some helpers chain together:
 * getValueFromParamFile reads through readFileContent, and the encode, decode and file-open
 * methods all pass through reverseByte, which rewrites its array in place. Many I/O and parse
 * failures are caught and printed, then turned into a null, false, -1 or partial result instead of
 * being thrown.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.views.view.images.BitmapBlurer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class PrimeGlobalInvoke
{
	/**
	 * Must be set to a live Context before JudgeNetworkIsAvailable() or
	 * JudgeNetworkIsAvailableOnService() is called; while it is null both return false and no
	 * toast is shown.
	 */
	public static Context g_NetWorkContext = null;
	public static String getAppPath()
//	Java里面获取当前系统路径
	{
		// The user.dir property is the process working directory as the runtime reports it, so the
		// result does not depend on any Context.
		String path = System.getProperty("user.dir");
		return path;
    }
//	System.getenv()获取的是系统环境变量
//
//	System.getProperty()获取的是jvm中的一些系统属性
//	-------------------------------------------------------------------------------------------------
//	Function:    mergeArray
//	Description: 合并数组
//	Input Param：iaOrigin--原数组
//					 iaNew  --新数组
//	OutPut Param：无
//	Return:  int[]型数组
//	Others:  NULL
//	-------------------------------------------------------------------------------------------------
	static public int[] mergeArray(int[] iaOrigin, int[] iaNew)
	{
		int[] iaResult;

		// A null or empty origin returns iaNew itself, neither copied nor sorted.
		if (iaOrigin==null || iaOrigin.length == 0)
			return iaNew;

		int flag;
		Vector vDiff = new Vector();
		// A value from iaNew is kept only if it is absent from iaOrigin; repeats inside iaNew are
		// never compared with each other, so new [5,5] against origin [1] adds both fives.
		for (int n=0; n<iaNew.length; n++)
		{
			flag = 0;
			for (int j = 0; j < iaOrigin.length; j++)
			{
				if (iaNew[n] == iaOrigin[j])
				{
					flag = 1;
					break;
				}
			}
			if (flag == 0)
				vDiff.add(iaNew[n]);
		}

		// With nothing new, the origin comes back as given and unsorted; the result is sorted only
		// when something was merged.
		if (vDiff.size() == 0)
			return iaOrigin;

		int[] ia = new int[vDiff.size()];
		for (int i = 0; i < vDiff.size(); i++)
			ia[i] = (int)vDiff.get(i);

		iaResult = new int[iaOrigin.length + vDiff.size()];
		System.arraycopy(iaOrigin, 0, iaResult, 0, iaOrigin.length);
		System.arraycopy(ia, 0, iaResult, iaOrigin.length, ia.length);
		// Example: origin [3,1] and new [1,5] give vDiff [5], concatenation [3,1,5], sorted
		// [1,3,5].
		Arrays.sort(iaResult);
		return iaResult;
	}

//	-------------------------------------------------------------------------------------------------
//	Function:    removeSubArray
//	Description: 数组操作，将iaNew中不在原数组里的元素并入原数组并排序
//	Input Param：iaOrigin--原数组
//					 iaNew  --元素集合
//	OutPut Param：无
//	Return:  int数组，原数组为空时返回null
//	Others:  NULL
//	-------------------------------------------------------------------------------------------------
	static public int[] removeSubArray(int[] iaOrigin, int[] iaNew)
	{
		int[] iaResult = null;

		// Unlike mergeArray, a null or empty origin yields null here, while a null or empty iaNew
		// returns the origin itself.
		if (iaOrigin==null || iaOrigin.length == 0)
			return iaResult;

		if (iaNew==null || iaNew.length == 0)
			return iaOrigin;

		int flag;
		Vector vDiff = new Vector();
		// From here the steps match mergeArray: values of iaNew missing from iaOrigin are appended
		// and the whole array is sorted, so origin [4,2] and new [2,7] give [2,4,7].
		for (int n=0; n<iaNew.length; n++)
		{
			flag = 0;
			for (int j = 0; j < iaOrigin.length; j++)
			{
				if (iaNew[n] == iaOrigin[j])
				{
					flag = 1;
					break;
				}
			}
			if (flag == 0)
				vDiff.add(iaNew[n]);
		}

		if (vDiff.size() == 0)
			return iaOrigin;

		int[] ia = new int[vDiff.size()];
		for (int i = 0; i < vDiff.size(); i++)
			ia[i] = (int)vDiff.get(i);

		iaResult = new int[iaOrigin.length + vDiff.size()];
		System.arraycopy(iaOrigin, 0, iaResult, 0, iaOrigin.length);
		System.arraycopy(ia, 0, iaResult, iaOrigin.length, ia.length);
		Arrays.sort(iaResult);
		return iaResult;
	}

	static public String getSystemRoot()
	{
		String WinSysRoot;
		// System.getenv returns null when SystemRoot is not defined in the environment.
		WinSysRoot = System.getenv("SystemRoot");
		return WinSysRoot;
	}

//-------------------------------------------------------------------------------------------------
//	Function:    getIndicesFromArray
//	Description: 获取对应的索引
//	Input Param：fArray--采样时的数组
//					 fRaman--峰值数组
//	OutPut Param：NULL
//	Return:  数组索引
//	Others:  NULL
//-------------------------------------------------------------------------------------------------
	static public int[] getIndicesFromArray(double[] fArray, double[] fRaman)
    {
		if (fArray == null || fRaman == null)
			return null;

		int i, j, k;
		int[] ia = null;
		// Both arrays are sorted in place, so the caller's arrays are reordered and the returned
		// indices point into the sorted fArray.
		Arrays.sort(fArray);
		Arrays.sort(fRaman);
		k = 0;
		boolean bFind;
		ia = new int[fRaman.length];
		// One forward pass: k starts each search just after the previous match, so each fArray
		// slot is used at most once. Example: fArray [5,1,3] and fRaman [5,3] sort to [1,3,5] and
		// [3,5], giving indices [1,2].
		for (j = 0; j < fRaman.length; j++)
		{
			bFind = false;
			for (i = k; i < fArray.length; i++)
			{
				// Matching uses exact double equality, so a peak that differs from every sample by
				// rounding counts as missing.
				if (fRaman[j] == fArray[i])
				{
					ia[j] = i;
					k = i + 1;
					bFind = true;
					break;
				}
			}
			// A single unmatched value discards all indices found so far, and the method returns
			// null.
			if (!bFind)
			{
				System.out.println("fRaman[i]=" + fRaman[j] + ", i=" + j);
				ia = null;
				break;
			}
		}
		return ia;
	}

	static public double getMaxValue(double[] da)
	{
		// da must hold at least one element, because the scan starts from da[0].
		double t = da[0];
		for (int i = 1; i < da.length; i++)
		{
			if (da[i] > t)
				t = da[i];
		}
		return t;
	}

	static public double getMinValue(double[] da)
	{
		// Same scan as getMaxValue with the comparison reversed; da must be non-empty.
		double t = da[0];
		for (int i = 1; i < da.length; i++)
		{
			if (da[i] < t)
				t = da[i];
		}
		return t;
	}

	static public String readFileContent(String FileName)
	{
		String line;
		String data = "";
		BufferedReader reader;
		try {
			// null is returned only when the file cannot be opened; an empty file gives an empty
			// string.
			reader = new BufferedReader(new FileReader(FileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		try {
			// Every line, the last included, gets a \r\n ending whatever the file used, so a\nb
			// reads as a\r\nb\r\n. A read error mid-file returns the lines collected so far.
			while ((line = reader.readLine()) != null)
			data+=line + "\r\n";

			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;

	}

	static public void writeDataToFile(String FileName, String data)
	{
		try
		{
			File f = new File(FileName);
			// An existing file is deleted and recreated rather than truncated; the sleeps block
			// the caller for at least 400 ms, or 800 ms when the file already existed.
			if (f.exists())
			{
				f.delete();
				Thread.sleep(400);
			}
			f.createNewFile();
			Thread.sleep(400);
			// FileWriter encodes with the platform default charset; any failure is printed and
			// swallowed, so callers cannot tell whether the write happened.
			BufferedWriter writer = new BufferedWriter(new FileWriter(f));
			writer.write(data);
			writer.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	static public boolean checkFileExist(String FileName)
	{
		// res starts true, so if building the File throws (for example on a null name) the method
		// reports true.
		boolean res = true;
		try
		{
			File fRes = new File(FileName);
			res = fRes.exists();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}




	static public long copyFile(String ResFileName, String DesFilePath, String newFileName)
	{
		// Returns the source size in bytes on success and -1 on any failure.
		long ResSize = -1;
		FileInputStream iFile;
		FileOutputStream oFile;
		File fSource  = new File(ResFileName);
		File fDesDir = new File(DesFilePath);
		File fDes = new File(fDesDir, newFileName);
		// The destination folder and an empty destination file are created before the source is
		// checked, so a missing source still leaves an empty file behind and returns -1.
		if (!fDesDir.exists())
			fDesDir.mkdirs();
		if (!fDes.exists())
		{
			try
			{
				fDes.createNewFile();
			}
			catch(IOException e)
			{
				e.printStackTrace();
				System.out.println("Error, fDes.createNewFile");
				return ResSize;
			}

			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		if(!fSource.exists())
			return ResSize;

		if(!fDesDir.exists())
			return ResSize;

		if(newFileName == null)
		{
			System.out.println("newFileName is null");
			return ResSize;
		}

		FileChannel srcCh, desCh;
		try
		{
			iFile = new FileInputStream(fSource);
			oFile = new FileOutputStream(new File(DesFilePath, newFileName));
			srcCh = iFile.getChannel();
			desCh = oFile.getChannel();
			ResSize = srcCh.size();
			// The byte count returned is the source channel size, read before the single
			// transferTo call.
			srcCh.transferTo(0, srcCh.size(), desCh);
			srcCh.close();
			desCh.close();
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			System.out.println("Error, copyFile FileNotFoundException");
			ResSize = -1;
			return ResSize;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.out.println("Error, copyFile IOException");
			ResSize = -1;
			return ResSize;
		}

		return ResSize;
	}

	static public String getSysTime()
	{
			String sCurrentTime;
			// Formats the current moment in the default time zone as year-month-day and 24-hour
			// time to the second, joined by dashes, a space and colons.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			sCurrentTime = formatter.format(curDate);
			return sCurrentTime;
	}

	static public String getSysTime_UTC()
	{
		// The formatter uses the device's default time zone, so the result is local time written
		// as fourteen digits, year through second, with no separators.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.format(new Date());
	}

	static public void dataWriteToBinaryFile(byte[] ba, String FileName)
	{
		File f = new File(FileName);
		if(!f.exists())
		{
			try
			{
				f.createNewFile();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		FileOutputStream out;
		try
		{
			// FileOutputStream without append truncates, so the file ends up holding exactly ba;
			// errors are printed, not thrown.
			out = new FileOutputStream(f);
			out.write(ba);
			out.flush();
			out.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}	}

	static public void appendBinaryFile(String FileName, byte[] data)
	{
		RandomAccessFile rfile;
		try
		{
			// Mode rw creates the file when it is absent, and seeking to its current length makes
			// each call write after the existing bytes.
			rfile = new RandomAccessFile(FileName, "rw");
			long iLen = rfile.length();
			rfile.seek(iLen);
			rfile.write(data);
			rfile.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}


	static public byte[] asciiToEncryptedByte(String ascii)
	{
			byte[] bRe;
			// The bytes use gb2312, the charset that encryptedByteToAscii decodes with.
			bRe = ascii.getBytes(java.nio.charset.Charset.forName("gb2312"));

			// An empty input string yields null instead of an empty array.
			if(bRe.length==0)
				return null;

			// The bytes are then bit-inverted in place; encryptedByteToAscii undoes this because
			// inverting twice restores every bit.
			bRe = reverseByte(bRe);
			return bRe;
	}

	static public byte[] asciiToEncryptedByte(String ascii, String Encode)
	{
			byte[] bRe=null;

			try {
				// Encodes with the charset the caller names instead of gb2312, but
				// encryptedByteToAscii always decodes as gb2312, so a round trip holds only when
				// both charsets agree on these bytes.
				bRe = ascii.getBytes(Encode);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if(bRe.length==0)
				return null;

			bRe = reverseByte(bRe);
			return bRe;
		}




	static public String encryptedByteToAscii(byte[] eb)
	{
		String re="";
		// The input is copied first because reverseByte rewrites its argument in place; without
		// the copy the caller's array would be inverted.
		byte[] tB = new byte[eb.length];
		for(int i=0; i<eb.length; i++)
		{
			tB[i] = eb[i];
		}
		tB = reverseByte(tB);
		try	{
			// If decoding throws, the initial empty string is returned.
			re = new String(tB, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return re;
	}

	/**
	 * Bit i of each result byte is set when bit i of the input is 0, which equals ~b: 0x41
	 * (01000001) becomes 0xBE (10111110). The array is changed in place and also returned, so
	 * applying it twice restores the original.
	 */
	static public byte[] reverseByte(byte[] rB)
	{
		int tI=0;
		for(int ii=0; ii<rB.length; ii++)
		{
			tI=0;
			for(int i=0; i<8; i++)
			{
				tI+=((((int)rB[ii]>>i)&0x1)==0?1:0)*(1<<i);
			}
			rB[ii] = (byte)tI;
		}
		return rB;
	}

	static public String openEncryptedByteFile(String FileName)
	{
		String sData=null;
		File fRes = new File(FileName);
		try
		{
			// The whole file is read into one buffer sized from File.length(), then inverted and
			// decoded as gb2312; any exception, a missing file included, is printed and null is
			// returned.
			DataInputStream br = new DataInputStream(new BufferedInputStream(new FileInputStream(FileName)));
			if(br.markSupported())
				br.mark((int)fRes.length());
			byte[] buf = new byte[(int)fRes.length()];
			br.read(buf, 0, (int)fRes.length());
			br.reset();
			buf = reverseByte(buf);
			sData = new String(buf, "gb2312");
			br.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sData;
	}

	static public String getValueFromParamFile(String sParam, String FileName)
	{
		String sResult = null;
		File fileCheck = new File(FileName);
		if (fileCheck.exists() == false)
			return sResult;

		// Reads through readFileContent, whose lines all end in \r\n.
		String sContent = readFileContent(FileName);
		if(sContent==null || sContent.length()==0	)
			return sResult;


		// The key is located by its first occurrence anywhere in the text, so it also matches
		// inside a longer key or a value. The result is everything after the next = up to that
		// line's end, untrimmed: rate=44 gives 44, while rate = 44 gives a leading space.
		if ((sContent.indexOf(sParam)) != -1)
		{
			// The extra \r\n guarantees a line end follows the key even if the content had none.
			sContent = sContent +"\r\n";
			sResult = sContent.substring(sContent.indexOf("=",(sContent.indexOf(sParam))) + 1, sContent.indexOf("\r\n",(sContent.indexOf(sParam))));
		}

		return sResult;
	}

	static public java.sql.Date stringToSQLDate(String sDateFormattedInput) {
		java.sql.Date sqlDate = null;

		// Parses a leading yyyy-MM-dd in the default time zone into a java.sql.Date at that day's
		// midnight; input that does not parse yields null.
		SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
		try {

			// parse the string into java.util.Date

			java.util.Date javaDate = sdf.parse(sDateFormattedInput);

			// convert java.util.Date to java.sql.Date

			sqlDate = new java.sql.Date(javaDate.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return sqlDate;
	}
	
	
	static public java.sql.Date stringToSQLDateWithFormat(String sDateFormattedInput, String format) {
		java.sql.Date sqlDate = null;

		// format is any SimpleDateFormat pattern; an invalid pattern throws
		// IllegalArgumentException from the constructor, which is not caught, while unparseable
		// input yields null.
		SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);
		try {

			// parse the string into java.util.Date

			java.util.Date javaDate = sdf.parse(sDateFormattedInput);

			// convert java.util.Date to java.sql.Date

			sqlDate = new java.sql.Date(javaDate.getTime());

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return sqlDate;
	}	
	
	static public boolean JudgeNetworkIsAvailable(Context context)
	{
		boolean isAvailable = false;
		// Returns false when the system service or an active network is missing; otherwise the
		// active network's isAvailable flag decides.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null)
			return false;
		isAvailable = networkInfo.isAvailable();
		return isAvailable;
	}
	
	static public boolean JudgeNetworkIsAvailable()
	{
		boolean isAvailable = false;
		if (g_NetWorkContext != null)
		{
			// Shows a short error toast when the network is down, and Android lets a Toast be made
			// only on a thread with a Looper, normally the main thread.
			// JudgeNetworkIsAvailableOnService performs the same check without the toast.
			if (!JudgeNetworkIsAvailable(g_NetWorkContext))
			{
				Toast.makeText(g_NetWorkContext, "提示\r\n网络错误 !", Toast.LENGTH_SHORT).show();
			}
			else
			{
				isAvailable = true;
			}
		}
		return isAvailable;
	}
	
	static public boolean JudgeNetworkIsAvailableOnService()
	{
		boolean isAvailable = false;
		if (g_NetWorkContext != null)
		{
			isAvailable = JudgeNetworkIsAvailable(g_NetWorkContext);
		}		
		return isAvailable;
	}
	
	
	
	static public Date StrToDate(String Strdat)
	{
	    Date returnDate = null;
	    // Same yyyy-MM-dd parse as stringToSQLDate, but returns a java.util.Date; null on parse
	    // failure.
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	    try {
	        returnDate = df.parse(Strdat);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    	return returnDate;
	}

	static public int dip2px(Context context, float dipValue)
	{
		if (context == null)
			return 0;

		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dipValue * scale + 0.5f);
	}

//=================================================================================
//Function:   saveLog2File
//DESCRIPTION: 存储log到文件
//Input Param: logstr  日志内容串
//OutPut Param：无
//Return:   日志文件名，失败时返回null
//Others:   NULL
//=================================================================================
	static public String saveLog2File(String logstr ) {
		SimpleDateFormat timeformat =new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// Each log line carries a stamp to the second, while the file name is stamped only to the
		// minute, so all calls within one minute append to the same file.
		SimpleDateFormat fileformat =new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		StringBuffer sb = new StringBuffer();
		sb.append(timeformat.format(new Date()) +"   " + logstr  + "\r\n");
		String crashfile =   "testlog_" +fileformat.format(new Date()) + ".txt";

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try {
				// mkdir creates only one level, so crash and then crash/testlog are created in
				// turn under external storage.
				String  path = Environment.getExternalStorageDirectory()
						+ File.separator + "crash" + File.separator;
				File dir = new File(path);
				if(!dir.exists()){
					dir.mkdir();
				}
				path = Environment.getExternalStorageDirectory()
						+ File.separator + "crash" + File.separator +"testlog"+File.separator;
				dir = new File(path);
				if(!dir.exists()){
					dir.mkdir();
				}

				File file = new File(path+crashfile);
				if(!file.exists()){
					file.createNewFile();
				}
				// The file is opened in append mode and the text is encoded with the platform
				// default charset. The bare file name is returned, or null when storage is not
				// mounted or writing fails.
				FileOutputStream fos = new FileOutputStream(file,true);
				fos.write(sb.toString().getBytes());
				fos.close();
				return crashfile;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	static public Bitmap createNewBitamp(Bitmap source, int w,int h)
	{
		int width = source.getWidth();
		int height = source.getHeight();
		int px = 1;
		// Copies the leftmost and rightmost one-pixel columns of source; each becomes a
		// 1-pixel-wide bitmap of at most 500 rows, taken from the top when the source is taller.
		int[] pixel1 = new int[height*px];
		int[] pixel2 = new int[height*px];
		source.getPixels(pixel1, 0, px, 0, 0, px, height);
		source.getPixels(pixel2, 0, px, width-px ,0, px, height);

		Bitmap mideaFrom1 = Bitmap.createBitmap
				(pixel1,0,px,px,height>500?500:height , Bitmap.Config.ARGB_8888);
		Bitmap mideaFrom2 = Bitmap.createBitmap
				(pixel2,0,px,px,height>500?500:height , Bitmap.Config.ARGB_8888);

		// The output size is capped at 500 by 500.
		if (w > 500)
			w = 500;
		if (h > 500)
			h = 500;
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);

		// frontLength is half the extra width, rounded: w 400 and a source width of 300 give 50,
		// so the edge columns fill x 0 to 50 and 350 to 400 and the source is drawn at x 50.
		int frontLength = (int) ((double)(w-width)/(double)2+0.5);
		RectF s =new RectF(0, 0, frontLength , h);
		RectF s2 =new RectF(w-frontLength, 0, w, h);
		// Each edge column is passed through BitmapBlurer.blur and then stretched into its band;
		// the source is drawn last, at full size, over the middle.
		Bitmap s3 = BitmapBlurer.blur(mideaFrom1, 100, false);
		Bitmap s4 = BitmapBlurer.blur(mideaFrom2, 100, false);
		canvas.drawBitmap(s3, null, s, null);
		canvas.drawBitmap(s4, null, s2, null);
		canvas.drawBitmap(source, frontLength, 0, null);
		return output;
	}

	static public Drawable loadImage(String path){
		URL url = null ;
		Bitmap nbm = null ;
		try {
			url = new URL(path) ;
			// URL.getContent makes a blocking network read, and Android forbids network access on
			// the main thread, so this must be called from another thread.
			InputStream is = (InputStream)url.getContent();
			BufferedInputStream bis = new BufferedInputStream(is);
			// The mark limit is left unbounded so reset still succeeds however far the bounds
			// pass reads.
			bis.mark(Integer.MAX_VALUE);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			//如果我们把inJustDecodeBounds设为true，那么BitmapFactory.decodeFile(String path, Options opt)// 并不会真的返回一个Bitmap给你 ，它仅仅会把它的宽，高取回来给你
			BitmapFactory.decodeStream(bis, null, options);// 此时返回的bitmap为null


			/**
			 *options.outHeight为原始图片的高
			 */
			int inSampleSize = 1;
			// Thresholds are tested from the largest down: a 3000 by 2000 image hits the 2048
			// branch, so inSampleSize is 4 and it decodes to about 750 by 500. Images under 1024
			// on both sides decode at full size.
			if (options.outWidth>=4096||options.outHeight>=4096) {
				inSampleSize = 16;
			}else
			if (options.outWidth>=2048||options.outHeight>=2048) {
				inSampleSize = 4;
			}else
			if (options.outWidth>=1024||options.outHeight>=1024) {
				inSampleSize = 2;
			}

			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;

			// reset rewinds to the mark so the second decode reads the image from its start.
			bis.reset();
			/**
			 *重新读入图片，注意这次要把options.inJustDecodeBounds 设为 false哦
			 */
			nbm = BitmapFactory.decodeStream(bis, null, options);

			is.close();
			bis.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A malformed URL, an I/O failure or undecodable data all end as null.
		if (nbm==null) {
			return null ;
		}
		return new BitmapDrawable(nbm) ;
	}

}
