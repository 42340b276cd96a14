/*
 * Multipart request body that reports upload progress. writeTo wraps the destination stream in a
 * counting filter, and every write through it adds its byte count to a running total that goes to
 * the listener.
 */
package com.dranefen.doctor.android.entity;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传文件用的 multipart 实体,写出时报告已写字节数(上传进度)
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener mListener;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A fresh counter is made on each writeTo call, so the total restarts at zero every time
		// the entity is written.
		super.writeTo(new CountingOutputStream(outstream, mListener));
	}

	public interface ProgressListener {
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener mListener;
		private long mTransferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			mListener = listener;
		}

		/**
		 * FilterOutputStream routes write(byte[]) into this method, so whole-array writes are
		 * counted here too, once per chunk rather than byte by byte.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			mTransferred += len;
			// The listener gets the cumulative total, not this chunk's size; e.g. chunks of 4096
			// and 1000 bytes report 4096, then 5096.
			mListener.transferred(mTransferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			mTransferred++;
			mListener.transferred(mTransferred);
		}
	}
}
