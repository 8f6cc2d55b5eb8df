/*
 * Gives native code asynchronous HTTP GET, HEAD, POST and streamed large downloads, and posts each
 * result back to native callbacks on the GL thread. A single static HttpContext, created by the
 * first Http constructed, holds the activity, a Volley request queue and the set of in-flight
 * RequestWrappers. Each request method creates a wrapper that starts its own request and removes
 * itself from that set when it finishes. Small requests run through a Volley StringRequest, while
 * getLarge streams the body in chunks through an AsyncTask over HttpURLConnection. On activity
 * destroy, the context cancels every in-flight request, stops the queue and nulls itself, after
 * which new requests and callbacks are dropped.
 */
package se.cyreno.common.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import se.cyreno.common.MainActivity;

public class Http extends MainActivity.EventListener
{
   /**
    * Static, so it is shared by all Http instances; null before the first construction and again
    * after HttpContext.onDestroy.
    */
   private static HttpContext context;

   Http(MainActivity in_activity)
   {
      // Only the first activity passed in is used; later instances reuse the existing context.
      if( context == null )
         context = new HttpContext( in_activity );
   }

   // --------------------------------- Native Interface -------------------------------------------

   public void post( String url, Map<String,String> headers, byte[] body, long callback)
   {
      // Creating the wrapper also starts the request. While context is null, the request is
      // dropped and no callback ever fires.
      if( context != null )
         context.ongoing.add( new RequestWrapper( url, headers, body, callback) );
   }

   void getLarge( String url, long progress_callback, long callback)
   {
      if( context != null )
         context.ongoing.add( new RequestWrapper( url, progress_callback, callback ) );
   }

   public void get( String url, long callback)
   {
      if( context != null )
         context.ongoing.add( new RequestWrapper( Request.Method.GET, url, callback) );
   }

   public void head( String url, long callback)
   {
      if( context != null )
         context.ongoing.add( new RequestWrapper( Request.Method.HEAD, url, callback) );
   }

   // --------------------------------- Native Callback Interface ----------------------------------

   private void postOnDataReceived( final byte[] data, final float percent, final long progress_callback )
   {
      if( context != null )
      {
         // Moves the native call onto the GL thread, whatever thread delivered the data.
         context.activity.runOnGLThread( new Runnable()
         {
            @Override
            public void run()
            {
               onDataReceived( data, percent, progress_callback );
            }
         } );
      }
   }

   /**
    * headers is an array of Map.Entry objects, one entry per header name.
    */
   private void postOnSuccess( final short http_status, final String data, final Object[] headers, final long progress_callback, final long native_callback )
   {
      if( context != null )
      {
         context.activity.runOnGLThread( new Runnable()
         {
            @Override
            public void run()
            {
               onSuccess( http_status, data, headers, progress_callback, native_callback );
            }
         } );
      }
   }

   private void postOnFailure( final short http_status, final long progress_callback, final long native_callback )
   {
      if( context != null )
      {
         context.activity.runOnGLThread( new Runnable()
         {
            @Override
            public void run()
            {
               onFailure( http_status, progress_callback,native_callback );
            }
         } );
      }
   }

   private native void onDataReceived( byte[] data, float progress, long progress_callback );
   private native void onSuccess( short http_status, String data, Object[] headers, long progress_callback, long native_callback );
   private native void onFailure( short http_status, long progress_callback, long native_callback );

   // --------------------------------- Backend Classes ----------------------------------

   class RequestWrapper
   {
      /**
       * Set by parseNetworkResponse, or from an error's response; an error with no response
       * reports status 0.
       */
      private short responseHttpStatus = 0;
      /**
       * Filled only by parseNetworkResponse, so it stays null for requests that reach the error
       * listener first.
       */
      private Map<String, String> responseHeaders;

      /**
       * Each constructor sets exactly one of basicRequest and downloadTask and leaves the other
       * null.
       */
      private final BasicRequest basicRequest;
      private final long progress_callback;
      private final long complete_callback;
      private final DownloadTask downloadTask;

      RequestWrapper( int httpMethod, String url, long callback )
      {
         // No progress handle for buffered requests; only getLarge reports partial data.
         progress_callback = 0;
         complete_callback = callback;
         basicRequest = new BasicRequest( httpMethod, url, null, null );
         downloadTask = null;
         // Adding the request to the queue is what starts it; the wrapper is also added to ongoing
         // by the caller.
         context.queue.add( basicRequest );
      }

      RequestWrapper( String url, Map<String,String> headers, byte[] body, long callback )
      {
         progress_callback = 0;
         complete_callback = callback;
         basicRequest = new BasicRequest( Request.Method.POST, url, headers, body );
         downloadTask = null;
         context.queue.add( basicRequest );
      }

      RequestWrapper( String url, long progress, long callback )
      {
         progress_callback = progress;
         complete_callback = callback;
         basicRequest = null;
         downloadTask = new DownloadTask( context.activity );
         // execute runs doInBackground on a background thread with the URL as its only argument.
         downloadTask.execute( url );
      }

      void cancel()
      {
         if( basicRequest != null )
            basicRequest.cancel();

         if( downloadTask != null )
            downloadTask.cancel(true);
      }

      class BasicRequestListener implements Response.Listener<String>
      {
         @Override
         public void onResponse( String data )
         {
            if (context != null)
            {
               // Status and headers were stored by parseNetworkResponse on the worker thread
               // before Volley delivers this response.
               postOnSuccess( responseHttpStatus, data, responseHeaders.entrySet().toArray(), progress_callback, complete_callback);
               // Removing the wrapper keeps ongoing limited to requests still in flight, so
               // onDestroy cancels only those.
               context.ongoing.remove(RequestWrapper.this);
            }
         }
      }

      class BasicRequestErrorListener implements Response.ErrorListener
      {
         @Override
         public void onErrorResponse(VolleyError volleyError)
         {
            if (context != null)
            {
               // When no response arrived, for example on a timeout or a failed connection, the
               // status stays 0.
               if (volleyError.networkResponse != null)
                  responseHttpStatus = (short) volleyError.networkResponse.statusCode;
               postOnFailure(responseHttpStatus, progress_callback,complete_callback);
               context.ongoing.remove(RequestWrapper.this);
            }
         }
      }

      class BasicRequest extends StringRequest
      {
         private Map<String,String> additionalHeaders;
         private byte[] postBody;

         public BasicRequest( int httpMethod, String url, Map<String,String> headers, byte[] body )
         {
            super(httpMethod, url, new BasicRequestListener(), new BasicRequestErrorListener());
            additionalHeaders= headers;
            postBody = body;
         }

         @Override
         public Map<String, String> getHeaders() throws AuthFailureError
         {
            // Caller headers replace the defaults entirely instead of being merged with them.
            return additionalHeaders != null ? additionalHeaders : super.getHeaders();
         }

         @Override
         public byte[] getBody() throws AuthFailureError
         {
            // A body is sent only when one was given; GET and HEAD fall back to the default.
            return postBody != null ? postBody : super.getBody();
         }

         @Override
         protected Response<String> parseNetworkResponse(NetworkResponse response)
         {
            // Stored before the body is parsed so the success listener can report status and
            // headers with it.
            responseHttpStatus = (short) response.statusCode;
            responseHeaders = response.headers;
            return super.parseNetworkResponse(response);
         }
      }

      private class DownloadTask extends AsyncTask<String, Integer, String>
      {
         private final Context context;
         /**
          * Each read takes at most 64 KiB, which bounds the size of every chunk sent to native
          * code.
          */
         private final int BUFFER_SIZE = 65536;

         public DownloadTask( Context in_context)
         {
            context = in_context;
         }

         @Override
         protected String doInBackground( String... arguments )
         {
            InputStream input = null;
            HttpURLConnection connection = null;
            // Stays -1 if the request fails before a status code is received.
            int http_status = -1;
            try
            {
               URL url = new URL( arguments[ 0 ] );
               connection = (HttpURLConnection) url.openConnection();
               connection.connect();

               http_status = connection.getResponseCode();
               // Only 200 counts as success; a 206 or a redirect status, for example, is reported
               // as a failure.
               if( http_status != HttpURLConnection.HTTP_OK )
               {
                  postOnFailure( (short) http_status, progress_callback, complete_callback );
                  return "Server returned HTTP " + http_status + " " + connection.getResponseMessage();
               }
               int fileLength = connection.getContentLength();

               input = connection.getInputStream();
               byte[] buffer = new byte[BUFFER_SIZE];
               long total = 0;
               while( true )
               {
                  int count = input.read( buffer );
                  if( count == -1 )
                     break;

                  // Cancellation is checked after every read; a cancelled download returns without
                  // a success or failure callback.
                  if( isCancelled() )
                  {
                     input.close();
                     return null;
                  }
                  total += count;
                  float progress = 0;
                  // With an unknown length (-1), progress stays 0. For 65536 bytes read out of
                  // 200000, progress is 0.32768 and publishProgress gets 32.
                  if( fileLength > 0 )
                  {
                     publishProgress( (int) (total * 100 / fileLength) );
                     progress = total / (float) fileLength;
                  }

                  // The chunk is copied because the buffer is overwritten by the next read before
                  // the GL thread uses the data.
                  postOnDataReceived( Arrays.copyOf( buffer, count ), progress, progress_callback);
               }

               Map<String, String> headers = new HashMap<>();
               Map<String, List<String>> connectionHeaders = connection.getHeaderFields();
               for( Map.Entry<String, List<String>> entry : connectionHeaders.entrySet() )
               {
                  // Repeated header values are joined with commas, so ["a","b"] becomes "a,b".
                  headers.put( entry.getKey(), TextUtils.join( ",", entry.getValue() ) );
               }

               // The body was already delivered in chunks, so the success callback carries empty
               // data.
               postOnSuccess( (short) http_status, "", headers.entrySet().toArray(), progress_callback, complete_callback);

               return null;
            }
            catch( Exception e )
            {
               // http_status is still -1 here when the failure came before a status code was
               // received.
               postOnFailure( (short) http_status, progress_callback, complete_callback);
               return e.toString();
            }
            finally
            {
               if( input != null )
               {
                  try
                  {
                     input.close();
                  }
                  catch( IOException ignored )
                  {
                  }
               }
               if( connection != null )
                  connection.disconnect();
               // Qualified with Http because this task's own context field, a Context, shadows the
               // static one.
               if( Http.context != null )
                  Http.context.ongoing.remove(RequestWrapper.this);
            }
         }
      }
   }

   class HttpContext extends MainActivity.EventListener
   {
      private MainActivity activity;
      /**
       * A concurrent set, because requests are added from native callers and removed from callback
       * and download threads while onDestroy may be iterating over it.
       */
      private final Set<RequestWrapper> ongoing = Collections.newSetFromMap( new ConcurrentHashMap<RequestWrapper, Boolean>() );
      private final RequestQueue queue;

      HttpContext( MainActivity in_activity )
      {
         activity = in_activity;
         // Installs a process-wide cookie store that accepts every cookie, so cookies persist
         // across HttpURLConnection requests.
         CookieHandler.setDefault( new CookieManager( null, CookiePolicy.ACCEPT_ALL ) );

         queue = Volley.newRequestQueue( activity );
         queue.start();
         // Registers for activity events so that onDestroy below tears everything down.
         activity.addEventListener( this );
      }

      @Override
      public void onDestroy()
      {
         activity = null;
         if( queue != null )
         {
            // Cancels every request first so no callbacks follow; then stops the queue, empties
            // the set and nulls the shared context so that later Http calls are ignored.
            for (RequestWrapper request : ongoing)
            {
               request.cancel();
            }
            queue.stop();
            ongoing.clear();
         }
         context = null;
      }
   }
}
