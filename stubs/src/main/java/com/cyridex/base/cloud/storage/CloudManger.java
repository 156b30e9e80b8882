/*
 * Stand-in for the maker's cloud-storage library (not published). Whatever cloud.type says, every
 * object is kept as a file under the store root local.root.path, its name being the path below
 * that root, so the upload and download servers share one store when they share the setting.
 */
package com.cyridex.base.cloud.storage;

import com.cyridex.base.cloud.storage.callback.AsynDownloadCallBack;
import com.cyridex.base.cloud.storage.callback.SynDownLoadCallBack;
import com.cyridex.base.cloud.storage.pojo.BucketMode;
import com.cyridex.base.cloud.storage.util.PropertyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.log4j.Logger;

public class CloudManger {

	private static Logger logger = Logger.getLogger(CloudManger.class);

	private static CloudManger instance = null;

	public static synchronized CloudManger getInstance() {
		if (instance == null) {
			instance = new CloudManger();
		}
		return instance;
	}

	/**
	 * Makes the store root.
	 */
	public void initCloudAdapter() throws CloudException {
		File root = root();
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new CloudException("cannot make store root " + root);
		}
		logger.info("local store at " + root.getAbsolutePath());
	}

	public String upload(String name, InputStream stream, long size, BucketMode mode, boolean override,
			String suffix, boolean isTrunkFile) throws CloudException {
		if (name == null) {
			name = "/" + UUID.randomUUID().toString().replace("-", "") + "." + suffix;
		}
		write(object(name), stream, false);
		return name;
	}

	public String upload(String name, InputStream stream, long size, BucketMode mode, boolean override,
			String suffix, boolean isTrunkFile, boolean isPublicRead) throws CloudException {
		return upload(name, stream, size, mode, override, suffix, isTrunkFile);
	}

	/**
	 * Appends the part to the object prefix and names the part by where it lies in that object:
	 * prefix-offset_size.suffix.
	 */
	public String uploadByMultipart(String prefix, InputStream stream, long size, BucketMode mode, String suffix)
			throws CloudException {
		File file = object(prefix);
		long offset = file.length();
		long written = write(file, stream, true);
		return prefix + "-" + offset + "_" + written + "." + suffix;
	}

	/**
	 * Every part is on disk once written, so closing has nothing left to do.
	 */
	public void closeFile(String prefix, BucketMode mode) {
		logger.info("closed object " + prefix);
	}

	public void deleteObject(BucketMode mode, String name) throws CloudException {
		File file = object(name);
		if (!file.isFile() || !file.delete()) {
			throw new CloudException("no object " + name);
		}
	}

	public long getObjectSize(BucketMode mode, String name) throws CloudException {
		File file = object(name);
		if (!file.isFile()) {
			throw new CloudException("no object " + name);
		}
		return file.length();
	}

	/**
	 * Copies size bytes of the object from offset to out; false when the object or the bytes are
	 * not there.
	 */
	public boolean download(String name, OutputStream out, long offset, long size, BucketMode mode) {
		try (InputStream in = open(name, offset)) {
			byte[] buf = new byte[8192];
			long left = size;
			while (left > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					return false;
				}
				out.write(buf, 0, n);
				left -= n;
			}
			return true;
		} catch (IOException | CloudException e) {
			logger.error("download failed, name=" + name, e);
			return false;
		}
	}

	/**
	 * Hands the object, read from offset, to the callback, which sends it and ends the response.
	 */
	public void downloadBySynCallBack(String name, SynDownLoadCallBack callBack, BucketMode mode, long offset) {
		try (InputStream in = open(name, offset)) {
			callBack.onData(in);
		} catch (IOException | CloudException e) {
			logger.error("download failed, name=" + name, e);
			callBack.onError(e);
		}
	}

	public boolean downloadByAsynByCallBack(String name, AsynDownloadCallBack callBack, BucketMode mode) {
		try (InputStream in = open(name, 0)) {
			callBack.onData(in);
			return true;
		} catch (IOException | CloudException e) {
			logger.error("download failed, name=" + name, e);
			return false;
		}
	}

	private File root() {
		return new File(PropertyUtil.getProperty("local.root.path"));
	}

	/**
	 * The file of an object; a name that would lead out of the store root names no object.
	 */
	private File object(String name) throws CloudException {
		try {
			File root = root().getCanonicalFile();
			File file = new File(root, name).getCanonicalFile();
			if (!file.toPath().startsWith(root.toPath()) || file.equals(root)) {
				throw new CloudException("not an object name: " + name);
			}
			return file;
		} catch (IOException e) {
			throw new CloudException("not an object name: " + name, e);
		}
	}

	private InputStream open(String name, long offset) throws IOException, CloudException {
		File file = object(name);
		if (!file.isFile()) {
			throw new CloudException("no object " + name);
		}
		FileInputStream in = new FileInputStream(file);
		in.getChannel().position(offset);
		return in;
	}

	private long write(File file, InputStream stream, boolean append) throws CloudException {
		File parent = file.getParentFile();
		if (!parent.isDirectory() && !parent.mkdirs()) {
			throw new CloudException("cannot make folder " + parent);
		}
		try (OutputStream out = new FileOutputStream(file, append)) {
			long written = 0;
			byte[] buf = new byte[8192];
			int n;
			while ((n = stream.read(buf)) != -1) {
				out.write(buf, 0, n);
				written += n;
			}
			return written;
		} catch (IOException e) {
			throw new CloudException("cannot write " + file, e);
		}
	}
}
