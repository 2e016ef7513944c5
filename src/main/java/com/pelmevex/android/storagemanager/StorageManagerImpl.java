/*
 * Downloads each item of a DownloadSet to its local file path on a bounded thread pool and reports
 * every outcome through DownloadSet.fetchDone, with 0 for a finished or skipped item and -1 for a
 * failure. The public fetch(DownloadSet) submits one task per item through the private fetch and
 * stops submitting once the set reports failed(). Each task skips a file that already exists with
 * the expected size, needs mounted external storage, shares one lazily built static HTTP client,
 * issues a GET, unwraps gzip bodies and streams the body into the file. getInstance keeps a single
 * instance until stop() shuts the pool down and clears it.
 */
package com.pelmevex.android.storagemanager;

import android.content.Context;

import com.pelmevex.android.network.StorageManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.PelmeVexFilesBridge;
import com.safedk.android.internal.partials.PelmeVexThreadBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class StorageManagerImpl implements StorageManager
{
	private final Context									context;
	/**
	 * With a core size of 0, tasks wait in the 200-slot queue and the pool starts one worker when
	 * none is running; more threads, up to 8, are added only once the queue is full, and past that
	 * execute throws RejectedExecutionException, which fetch(DownloadSet) catches.
	 */
	private final ThreadPoolExecutor						executor;
	private static StorageManagerImpl				instance			= null;
	/**
	 * Static, so it outlives stop() and is reused by every later instance; it is built inside the
	 * first download task that needs it.
	 */
	private static DefaultHttpClient						httpClient			= null;

	private static final int								EXECUTOR_CORE_POOL_SIZE	= 0;
	private static final int								EXECUTOR_MAX_POOL_SIZE	= 8;
	private static final int								EXECUTOR_QUEUE_SIZE		= 200;
	/**
	 * Because the core size is 0, every idle worker ends after 1000 units of TIME_UNIT, which is 1
	 * second with milliseconds.
	 */
	private static final int								KEEP_ALIVE_TIME			= 1000;
	/**
	 * Not final because it is also assigned in the static initializer; it keeps its default of
	 * milliseconds when the SDK check in that block fails.
	 */
	private static TimeUnit									TIME_UNIT = TimeUnit.MILLISECONDS;
	/**
	 * Each read moves at most 16 KB from the response stream to the file.
	 */
	private static final int								READ_BUFFER_SIZE		= 16384;

	/**
	 * The timing measure and the call to safedk_StorageManagerImpl_clinit run only when
	 * DexBridge.isSDKEnabled returns true.
	 */
	static
	{
		Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/storagemanager/StorageManagerImpl;-><clinit>()V");
		if (DexBridge.isSDKEnabled("com.pelmevex.android"))
		{
			final StartTimeStats stats = StartTimeStats.getInstance();
			stats.startMeasure("com.pelmevex.android",
					"Lcom/pelmevex/android/storagemanager/StorageManagerImpl;-><clinit>()V");
			safedk_StorageManagerImpl_clinit();
			stats.stopMeasure("Lcom/pelmevex/android/storagemanager/StorageManagerImpl;-><clinit>()V");
		}
	}

	/**
	 * Runs only when the static initializer's SDK check passes; otherwise TIME_UNIT keeps its
	 * default.
	 */
	static void safedk_StorageManagerImpl_clinit()
	{
		TIME_UNIT = TimeUnit.MILLISECONDS;
	}

	/**
	 * Synchronized so that concurrent first calls build one instance; the context passed on later
	 * calls is ignored until stop() clears the instance.
	 */
	public static synchronized StorageManagerImpl getInstance(final Context context)
	{
		if (instance == null)
			instance = new StorageManagerImpl(context);

		return instance;
	}

	private StorageManagerImpl(final Context context)
	{
		this.context = context;

		this.executor = new ThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE, EXECUTOR_MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT, new ArrayBlockingQueue<Runnable>(EXECUTOR_QUEUE_SIZE));
	}

	/**
	 * The connection timeout is 120 s and the read timeout 60 s, with a pool of up to 1000
	 * connections and 100 per route. The thread-safe connection manager lets the pool's worker
	 * threads share this one client, with http on port 80 and https on port 443.
	 */
	private DefaultHttpClient getHttpClient()
	{
		final X509HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		ConnManagerParams.setMaxTotalConnections(params, 1000);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(100));

		final SchemeRegistry registry = new SchemeRegistry();
		final org.apache.http.conn.ssl.SSLSocketFactory sf = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
		sf.setHostnameVerifier(hostnameVerifier);
		registry.register(new Scheme("http", org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));

		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

		final DefaultHttpClient client = new DefaultHttpClient(ccm, params);
		client.setCookieStore(new BasicCookieStore());
		final HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST);
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

		return client;
	}
	
	/**
	 * Returns false when the response has no Content-Encoding header; the comparison ignores case,
	 * so "GZIP" also matches.
	 */
	private boolean isGzipped(HttpResponse response)
	{
		final Header contentEncoding = response.getFirstHeader("Content-Encoding");
		return contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip");
	}

	/**
	 * Fetch requested asset and save in the assets dir
	 * @param downloadMgr set notified when the fetch is done
	 * @param item asset to fetch
	 * @return always false, the fetch runs asynchronously
	 */
	private synchronized boolean fetch(final DownloadSet downloadMgr, final DownloadItem item)
	{
		// The streams are fields of the task rather than locals so the catch block below can reach
		// them for cleanup.
		PelmeVexThreadBridge.executorExecute(executor, new Runnable()
		{
			InputStream contentStream;
			InputStream inputStream;
			FileOutputStream fOut;

			@Override
			public void run()
			{
				// Whitespace is removed from the URL, and fetch(DownloadSet) strips it the same
				// way when it reports a rejection, so the set always gets the same url string for
				// an item.
				final String url = item.url.replaceAll("\\s", "");
				final String file = item.file;
				long size = item.size;
				Loggy.storage("fetching " + url + " to " + file);
	
				long transferred = 0;

				final File assetFs = new File(file);
				// Existing-file check, for example: with a manifest size of 5000, a 5000-byte file
				// is kept and reported as 0, and a 4000-byte file is downloaded again. With a size
				// of 0, any existing file is accepted.
				if (PelmeVexFilesBridge.fileExists(assetFs))
				{
					if (PelmeVexFilesBridge.fileLength(assetFs) != size && size != 0)
					{
						Loggy.storage("file size mismatch manifest size "+size+" actual size "+PelmeVexFilesBridge.fileLength(assetFs)+" "+url+" will be redownloaded");
					}
					else
					{
						Loggy.storage("cached asset validation passed or size defined as zero an file exists... skipping fetch "+file);
						downloadMgr.fetchDone(url, file, 0);
						return;
					}
				}
	
				if (!Utils.isSdCardPresent())
				{
					downloadMgr.fetchDone(url, file, -1);
					return;
				}
	
				// The client is created on first use and kept for all later downloads.
				if (httpClient == null)
					httpClient = getHttpClient();
	
				final HttpGet request = new HttpGet(url);
				HttpResponse response = null;
	
				try
				{
					// Both protocol and I/O errors end the task with a -1 report and write no
					// file.
					response = httpClient.execute(request);
				}
				catch (ClientProtocolException e)
				{
					Loggy.storage("Fetch failed for " + url, e);
					downloadMgr.fetchDone(url, file, -1);
					return;
				}
				catch (IOException e)
				{
					Loggy.storage("Fetch failed for " + url, e);
					downloadMgr.fetchDone(url, file, -1);
					return;
				}
	
				final StatusLine statusLine = response.getStatusLine();
				final int statusCode = statusLine.getStatusCode();
	
				// Any status other than exactly 200 counts as a failure, and the body is never
				// read.
				if (statusCode != 200)
				{
					Loggy.storage(url + " failed to download. HttpResponse: " + statusCode);
					downloadMgr.fetchDone(url, file, -1);
					return;
				}
	
				try
				{
					final HttpEntity entity = response.getEntity();
					contentStream = entity.getContent();
					// contentStream keeps the raw entity stream so it can be closed separately
					// when inputStream is replaced by a gzip wrapper.
					inputStream = contentStream;
	
					if (isGzipped(response))
					{
						inputStream = new GZIPInputStream(inputStream);
					}
	
					fOut = PelmeVexFilesBridge.fileOutputStreamCtor(new File(file));
	
					final byte[] buf = new byte[READ_BUFFER_SIZE];
					int read = 0;
	
					while ((read = inputStream.read(buf)) != -1)
					{
						// transferred counts the bytes after decompression and is only used in the
						// log line below.
						transferred += read;
						PelmeVexFilesBridge.fileOutputStreamWrite(fOut, buf, 0, read);
					}
	
					fOut.flush();
					fOut.close();
					inputStream.close();
					contentStream.close();
	
					Loggy.storage("StorageManager.fetchDone(" + url + ", " + file + ", " + transferred + ")");
					downloadMgr.fetchDone(url, file, 0);
				}
				catch (Exception e)
				{
					// The failure is reported before the cleanup, and any error during the cleanup
					// is swallowed.
					Loggy.storage("Fetch failed for " + url, e);
					downloadMgr.fetchDone(url, file, -1);
					try
					{
						fOut.flush();
						fOut.close();
						inputStream.close();
						contentStream.close();
					}
					catch (Exception e2)
					{
					}
				}
			}
		});

		Loggy.storage("StorageManager.fetch(" + item.url + ", " + item.file+ ")");
		// The download result is not known yet when this returns, so callers learn it only through
		// DownloadSet.fetchDone.
		return false;
	}

	@Override
	public synchronized String baseDir()
	{
		// Stays "" when external storage is not mounted or the cache dir is null; getAssetBasePath
		// then wraps that empty path.
		String path = "";

		if (Utils.isSdCardPresent() && context.getExternalCacheDir() != null)
		{
			// Assets go in a ".hide" folder under the external cache dir, and mkdirs creates it on
			// each call.
			path = context.getExternalCacheDir().toString() + "/.hide";
			final File assetBasePath = new File(path);
			PelmeVexFilesBridge.fileMkdirs(assetBasePath);
			Loggy.storage("StorageManager.baseDir(): " + path);
		}
		return path;
	}

	@Override
	public void stop()
	{
		Loggy.storage("shutting down...");
		if (executor != null)
			executor.shutdownNow();

		// The next getInstance builds a fresh instance with a new pool.
		instance = null;
	}

	@Override
	public void fetch(DownloadSet downloadSet)
	{
		final Iterator<DownloadItem> iterator = downloadSet.iterator();
		while(iterator.hasNext())
		{
			final DownloadItem item = iterator.next();
			try
			{
				fetch(downloadSet, item);
			}
			catch (RejectedExecutionException e)
			{
				Loggy.storage("Fetch rejected for " + item.url, e);
				downloadSet.fetchDone(item.url.replaceAll("\\s", ""), item.file, -1);
			}
			// Downloads run asynchronously, so failed() reflects only the tasks that have already
			// finished or been rejected; once it is true, the remaining items are not submitted.
			if(downloadSet.failed())
			{
				break;
			}
		}
	}

	@Override
	public File getAssetBasePath() {
		final File baseDirPath = new File(baseDir());
		return baseDirPath;
	}

}
