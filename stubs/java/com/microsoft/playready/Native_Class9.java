package com.microsoft.playready;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the PlayReady SDK's native core (Native_Class9, a JNI class there): holds the
 * smooth streaming presentation that MediaPlayer opened (the manifest's StreamIndex, QualityLevel
 * and c t/d), answers l's fragment queries from it, fetches fragments over HTTP and notifies its
 * engine through the handlers. No media is decoded. Like the native library, the core is one per
 * process; it notifies the engine that set its handlers last. Licence acquisition for protected
 * content always fails: there is no licence server that grants one.
 */
public class Native_Class9 {
	private static final String TAG = "Native_Class9";

	interface IHandler_1 {
		void call() throws Exception;
	}

	interface IHandler_2 {
		void call(int streamId, int fragmentId, long timestamp) throws Exception;
	}

	/** A fragment: start and duration in microseconds, and the bitrate it is fetched at. */
	static final class internal_class_1 {
		final long mField1;
		final long mField2;
		final int mField3;

		internal_class_1(long start, long duration, int bitrate) {
			mField1 = start;
			mField2 = duration;
			mField3 = bitrate;
		}
	}

	/** The current stream and the selected streams. */
	static final class internal_class_2 {
		final int mField1;
		final int[] mField2;

		internal_class_2(int current, int[] selected) {
			mField1 = current;
			mField2 = selected;
		}
	}

	private static String sBaseUrl;
	private static List<MediaStream> sStreams;
	private static long sDuration;
	private static int sCurrent = -1;
	private static int[] sSelected = new int[0];
	private static IHandler_1 sUpdated;
	private static IHandler_2 sFetched;
	private static IHandler_1 sLicenceRefused;

	void setHandler1(IHandler_1 handler) {
		sUpdated = handler;
	}

	void setHandler2(IHandler_2 handler) {
		sFetched = handler;
	}

	void setHandler3(IHandler_1 handler) {
		sLicenceRefused = handler;
	}

	/**
	 * Fetches and reads the manifest. Returns false when the content is protected: its licence is
	 * refused, and the engine is told so.
	 */
	static boolean open(String url) throws IOException {
		String baseUrl = url.substring(0, url.lastIndexOf('/') + 1);
		List<MediaStream> streams = new ArrayList<MediaStream>();
		long duration;
		boolean isProtected = false;
		InputStream in = get(url);
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			p.nextTag();
			long timeScale = number(p, "TimeScale", 10000000);
			duration = number(p, "Duration", 0) * 1000000 / timeScale;
			String type = null, template = null;
			int bitrate = 0, width = 0, height = 0;
			long streamScale = timeScale;
			List<long[]> fragments = new ArrayList<long[]>();
			for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				String name = p.getName();
				if (e == XmlPullParser.START_TAG && name.equals("Protection")) {
					isProtected = true;
				} else if (e == XmlPullParser.START_TAG && name.equals("StreamIndex")) {
					type = p.getAttributeValue(null, "Type");
					template = p.getAttributeValue(null, "Url");
					streamScale = number(p, "TimeScale", timeScale);
					width = (int) number(p, "MaxWidth", 0);
					height = (int) number(p, "MaxHeight", 0);
					bitrate = 0;
					fragments.clear();
				} else if (e == XmlPullParser.START_TAG && name.equals("QualityLevel") && bitrate == 0) {
					bitrate = (int) number(p, "Bitrate", 0);
					width = (int) number(p, "MaxWidth", width);
					height = (int) number(p, "MaxHeight", height);
				} else if (e == XmlPullParser.START_TAG && name.equals("c")) {
					long[] last = fragments.isEmpty() ? new long[] { 0, 0 } : fragments.get(fragments.size() - 1);
					fragments.add(new long[] { number(p, "t", last[0] + last[1]), number(p, "d", 0) });
				} else if (e == XmlPullParser.END_TAG && name.equals("StreamIndex")) {
					long[] t = new long[fragments.size()], d = new long[fragments.size()];
					for (int i = 0; i < t.length; i++) {
						t[i] = fragments.get(i)[0];
						d[i] = fragments.get(i)[1];
					}
					streams.add(new MediaStream(streams.size(), type, template, bitrate, width, height, streamScale, t, d));
				}
			}
		} catch (Exception e) {
			throw new IOException("bad manifest " + url + ": " + e);
		} finally {
			in.close();
		}

		synchronized (Native_Class9.class) {
			sBaseUrl = baseUrl;
			sStreams = isProtected ? null : streams;
			sDuration = duration;
			sCurrent = -1;
			sSelected = new int[0];
		}
		if (isProtected) {
			notify(sLicenceRefused);
			return false;
		}
		notify(sUpdated);
		return true;
	}

	static synchronized List<MediaStream> streams() {
		return sStreams;
	}

	private static long number(XmlPullParser p, String attribute, long otherwise) {
		String value = p.getAttributeValue(null, attribute);
		return value == null ? otherwise : Long.parseLong(value.trim());
	}

	private static InputStream get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
		return connection.getInputStream();
	}

	private static void notify(IHandler_1 handler) {
		try {
			if (handler != null) handler.call();
		} catch (Exception e) {
			Log.e(TAG, "handler failed", e);
		}
	}

	private static MediaStream stream(int streamId) {
		List<MediaStream> streams = streams();
		if (streams == null || streamId < 0 || streamId >= streams.size()) throw new IllegalStateException("no stream " + streamId);
		return streams.get(streamId);
	}

	/** The presentation's duration in microseconds. */
	long method_4() {
		return sDuration;
	}

	/** The index of the fragment that holds the time (microseconds). */
	int method_5(int streamId, long time) throws FragmentEOSException, FragmentBOSException {
		MediaStream s = stream(streamId);
		if (s.t.length == 0 || time < s.micros(s.t[0])) throw new FragmentBOSException("before stream " + streamId);
		if (time >= s.a()) throw new FragmentEOSException("after stream " + streamId);
		int i = s.t.length - 1;
		while (s.micros(s.t[i]) > time) i--;
		return i;
	}

	internal_class_1 method_6(int streamId, int index) throws FragmentEOSException, FragmentBOSException {
		MediaStream s = stream(streamId);
		check(s, index);
		return new internal_class_1(s.micros(s.t[index]), s.micros(s.d[index]), s.bitrate);
	}

	/** The fragment's bytes from the offset on, or null when it cannot be fetched. */
	byte[] method_7(int streamId, int index, int offset) throws FragmentEOSException, FragmentBOSException {
		MediaStream s = stream(streamId);
		check(s, index);
		String url = sBaseUrl + s.url.replace("{bitrate}", String.valueOf(s.bitrate)).replace("{start time}", String.valueOf(s.t[index]));
		byte[] data;
		try {
			InputStream in = get(url);
			try {
				data = in.readAllBytes();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "fragment " + url + ": " + e);
			return null;
		}
		try {
			if (sFetched != null) sFetched.call(streamId, index, s.micros(s.t[index]));
		} catch (Exception e) {
			Log.e(TAG, "handler failed", e);
		}
		return Arrays.copyOfRange(data, Math.min(offset, data.length), data.length);
	}

	private static void check(MediaStream s, int index) throws FragmentEOSException, FragmentBOSException {
		if (index < 0) throw new FragmentBOSException("fragment " + index);
		if (index >= s.t.length) throw new FragmentEOSException("fragment " + index);
	}

	void method_8(int current, int[] selected) {
		synchronized (Native_Class9.class) {
			sCurrent = current;
			sSelected = selected;
		}
		notify(sUpdated);
	}

	internal_class_2 method_9() {
		synchronized (Native_Class9.class) {
			return new internal_class_2(sCurrent, sSelected);
		}
	}
}
