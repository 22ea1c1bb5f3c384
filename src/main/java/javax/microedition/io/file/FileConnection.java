package javax.microedition.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.microedition.io.StreamConnection;

import onyx.microedition.io.IFileConnectionEx;

/**
 * A "file://" URL over java.io.File, with the JSR-75 rules: a missing path opens fine,
 * directory URLs and listed directory names end in '/', create fails on an existing file,
 * delete fails on a directory that is not empty. Streams stay usable after close().
 */
public class FileConnection implements StreamConnection, IFileConnectionEx {
	private File mFile;

	/** url: "file:///path" or "file://host/path". */
	public FileConnection(String url) {
		String path = url.substring("file://".length());
		mFile = new File(path.substring(path.indexOf('/')));
	}

	public boolean exists() {
		return mFile.exists();
	}

	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	public boolean canRead() {
		return mFile.canRead();
	}

	/** -1 for a missing file. */
	public long fileSize() throws IOException {
		return mFile.exists() ? mFile.length() : -1;
	}

	public long totalSize() {
		return mFile.getTotalSpace();
	}

	public long lastModified() {
		return mFile.lastModified();
	}

	public void setLastModified(long modified) {
		mFile.setLastModified(modified);
	}

	public Enumeration list() throws IOException {
		return list("*", false);
	}

	/** Names only, directories with a trailing '/'; filter knows '*' as wildcard. */
	public Enumeration list(String filter, boolean includeHidden) throws IOException {
		File[] files = mFile.listFiles();
		if (files == null) {
			throw new IOException("Not a directory: " + getURL());
		}
		Pattern p = Pattern.compile(("\\Q" + filter + "\\E").replace("*", "\\E.*\\Q"));
		Vector ret = new Vector();
		for (int i = 0; i < files.length; i++) {
			if ((includeHidden || !files[i].isHidden()) && p.matcher(files[i].getName()).matches()) {
				ret.addElement(files[i].getName() + (files[i].isDirectory() ? "/" : ""));
			}
		}
		return ret.elements();
	}

	public void mkdir() throws IOException {
		if (!mFile.mkdir()) {
			throw new IOException("mkdir failed: " + getURL());
		}
	}

	/** Fails if the file exists. */
	public void create() throws IOException {
		if (!mFile.createNewFile()) {
			throw new IOException("File exists: " + getURL());
		}
	}

	/** Fails on a missing file and on a directory that is not empty. */
	public void delete() throws IOException {
		if (!mFile.delete()) {
			throw new IOException("delete failed: " + getURL());
		}
	}

	/** newName: a bare name in the same directory; the connection then refers to it. */
	public void rename(String newName) throws IOException {
		if (newName.endsWith("/")) {
			newName = newName.substring(0, newName.length() - 1);
		}
		File dest = new File(mFile.getParentFile(), newName);
		if (dest.exists() || !mFile.renameTo(dest)) {
			throw new IOException("rename failed: " + getURL() + " -> " + newName);
		}
		mFile = dest;
	}

	/** Android has no hidden attribute (hidden = name starting with '.'): no effect. */
	public void setHidden(boolean hidden) throws IOException {
	}

	/** Name without path, '/' at the end for a directory. */
	public String getName() {
		return mFile.getName() + (mFile.isDirectory() ? "/" : "");
	}

	/** Path of the parent directory: "/dir/sub/". */
	public String getPath() {
		String parent = mFile.getParent();
		return (parent == null || parent.equals("/")) ? "/" : parent + "/";
	}

	public String getURL() {
		String path = mFile.getPath();
		return "file://" + path + (mFile.isDirectory() && !path.endsWith("/") ? "/" : "");
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(mFile);
	}

	public OutputStream openOutputStream() throws IOException {
		return openOutputStream(0);
	}

	/** Writes from byteOffset on without truncating (fileSize() appends). */
	public OutputStream openOutputStream(long byteOffset) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(mFile, "rw");
		raf.seek(byteOffset);
		return Channels.newOutputStream(raf.getChannel());
	}

	public void close() throws IOException {
	}
}
