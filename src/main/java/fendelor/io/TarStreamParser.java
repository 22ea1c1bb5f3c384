/*
 * Reads a tar archive as a series of 512-byte header blocks, each followed by the entry's data,
 * and passes each entry to the subclass's processOneFile. process drives the loop.
 * readNextFileHeader fills the shared temp buffer and the current name and size fields.
 * readFileData then hands over the stream and skips padding up to the next 512-byte boundary.
 * processOneFile must consume exactly dataLen bytes, or the next header is read from the wrong
 * offset.
 */
package fendelor.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class TarStreamParser implements IInputStreamProcessor {

	private DataInputStream mSourceStream;
	private String mCurrentFileName;
	private long mCurrentFileSize;
	private byte[] temp = new byte[512];
	
	// process the passed stream from the beginning to the end
	public void process(InputStream istr) throws Exception {
		if (istr instanceof DataInputStream) {
			mSourceStream = (DataInputStream) istr;
		} else {
			mSourceStream = new DataInputStream(istr);
		}
		String lastReadFile = null; 
		while(true) {
			// If a header read fails after at least one entry was read, the IOException becomes a
			// TarEofReachedException naming that entry, so a stream that ends without the zero
			// block differs from one that fails at once.
			try {
				readNextFileHeader(); // this may fail with an IO error at the end of the stream
			} catch(IOException e) {
				if (lastReadFile != null) {
					throw new TarEofReachedException(lastReadFile);
				}
				throw e;
			}
			if (mCurrentFileName.length() == 0) {
				// this was the tar 0x0 block-end
				break;
			}
			readFileData();
			lastReadFile = mCurrentFileName;
		}
	}

	private void readFileData() throws Exception {
		processOneFile(mSourceStream, mCurrentFileName, mCurrentFileSize);
		// A 1000-byte file leaves 1000 % 512 = 488, so 24 bytes are skipped. A 1024-byte file
		// gives 512, so nothing is skipped.
		int paddingDataLen = 512 - (int)(mCurrentFileSize%512);
		if (paddingDataLen < 512) {
			mSourceStream.readFully(temp, 0, paddingDataLen);
		}
	}

	private void readNextFileHeader() throws Exception {
		mSourceStream.readFully(temp, 0, temp.length);
		mCurrentFileName = tarHeaderExtractFilename(temp);
		mCurrentFileSize = tarHeaderExtractFileSize(temp);
	}

	/** 
	 * Process one file from the tar-input stream
	 * @param istr input stream
	 * @param fileName file's name
	 * @param dataLen file's length
	 */
	protected abstract void processOneFile(DataInputStream istr, String fileName, long dataLen) throws Exception;

	private static String tarHeaderExtractFilename(byte[] data) throws Exception {
		// The name is the first 100 bytes, up to the first 0 byte, or all 100 when none is found;
		// it is decoded with the platform default charset.
		int idx = findByte(data, 0, 100, 0);
		if (idx < 0) {
			idx = 100;
		}
		if (idx < 0) {
			for(int i=0; i<data.length; i++) {
				System.out.print(" " + (char)data[i]);
				if (i%30 == 0) {
					System.out.println("");
				}
			}
			throw new Exception("tarHeaderExtractFilename failed! 0x0 termination byte not found!"); 
		} else {
			return new String(data, 0, idx);
		}
	}
	
	private static long tarHeaderExtractFileSize(byte[] data) throws Exception {
		// The size field spans bytes 124 to 135 as octal text, ended by a 0 byte or by the field's
		// end.
		int idx = findByte(data, 124, 12, 0);
		if (idx < 0) {
			idx = 124 + 12;
		}
		if (idx < 0) {
			throw new Exception("tarHeaderExtractFileSize failed! 0x0 termination byte not found!"); 
		} else {
			String fileSizeStr = new String(data, 124, idx - 124).trim();
			int lastPos = fileSizeStr.length() - 1;
			long base = 1;
			long ret = 0;
			// Octal digits are summed from the right; "0001750" gives 0 + 5*8 + 7*64 + 1*512 =
			// 1000.
			for(int i=lastPos; i>=0; i--) {
				int digit = fileSizeStr.charAt(i) - (int)'0';
				ret += digit * base;
				base *= 8;
			}
			return ret;
		}
	}
	
	private static int findByte(byte[] data, int offset, int len, int searchedByte) {
		for(int i=offset; i<offset+len; i++) {
			if (data[i] == searchedByte) return i;
		}
		return -1;
	}

	public static class TarEofReachedException extends Exception {
		public String mLastReadFile = null;
		public TarEofReachedException(String lastreadFile) {
			super("Reading Tar finished \"" + lastreadFile + "\"!");
			mLastReadFile = lastreadFile; 
		}
	}

}
