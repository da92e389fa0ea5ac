/*
 * Client for a framed request, reply and push protocol whose bytes go out through RealtimeClient
 * and come back through onData. sendHello opens the exchange, and the handshake reply sets
 * heartbeat timing, route aliases and schemas, then marks the client connected. After that, send
 * numbers each request and handleReply matches replies by id. Type 3 messages go by route to
 * addRoute callbacks, and a main-looper Handler drives heartbeats.
 */
package net.valroza;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import callbacks.DataListener;
import callbacks.ErrorListener;
import callbacks.Handshake;
import callbacks.MessageListener;
import callbacks.ResponseCallback;
import callbacks.StatusListener;

import exceptions.CodecException;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.RealtimeClient;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.FrameCodec;
import protocol.MessageCodec;
import protocol.MessageCodec.Message;

import text.codec.XorCodec;

public class SocketClient {

    private final String TAG;
    public static String statusCodeKey = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final String DEFAULT_HOST = XorCodec.xorDecodeToString(new byte[]{}, "");
    public static final String DEFAULT_PATH = XorCodec.xorDecodeToString(new byte[]{}, "");

    private ConnectListener connectListener;

    private ErrorListener errorListener;

    private StatusListener statusListener;

    private MessageListener messageListener;

    private DataListener dataListener;





    /**
     * Heartbeat timer: mRunnable calls scheduleHeartbeat, which reposts mRunnable, so the loop
     * runs until removeCallbacks is called.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Outgoing route to alias table from the handshake config; reverseAliases below is its
     * inverse, used to expand aliased routes in replies.
     */
    private JSONObject aliases;
    private JSONObject reverseAliases;
    /**
     * Per-route schema objects: buildMessage encodes with the codec only for routes in
     * encodeSchemas, and decodeBody decodes only for routes in decodeSchemas.
     */
    private JSONObject encodeSchemas;
    private JSONObject decodeSchemas;
    private JSONObject schemas;

    private int mode;
    /**
     * Created lazily in sendHello; applyConfig hands schemas to it only if it already exists.
     */
    private app.protobuf.MessageCodec protobuf;


    /**
     * Drops two listeners, sets recycled so a later handshake skips onConnected, and stops
     * heartbeats; the connected flag and pending requests stay.
     */
    public void recycle() {
        dataListener = null;
        connectListener = null;
        recycled = true;
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Stops heartbeats and reports not connected; listeners, pending requests and alias tables are
     * kept.
     */
    public void close() {
        connected = false;
        mHandler.removeCallbacks(mRunnable);
    }


    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    /**
     * The boolean result from RealtimeClient is ignored by every caller in this class.
     */
    private boolean sendRaw(byte[] message){
        return RealtimeClient.getInstance().sendRaw(message);
    }

    /**
     * Sends a HELLO frame whose body is the Handshake JSON as UTF-8; any exception is printed and
     * swallowed, so the caller learns nothing of a failure.
     */
    public void sendHello() {

        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        if(protobuf==null)protobuf=new app.protobuf.MessageCodec();
        try {

            byte[] body = FrameCodec.encodeUtf8(Handshake.create().toString());

            byte[] frame = FrameCodec.buildFrame(FrameCodec.TYPE_HELLO, body);

            sendRaw(frame);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the buffer's whole backing array, whatever its position and limit; unknown frame
     * types are skipped and only the error handler runs outside a try.
     */
    public  void onData(ByteBuffer bytes){
        FrameCodec.Frame frame=FrameCodec.parseFrame(bytes.array());
        switch(frame.getType()) {
            case FrameCodec.TYPE_HELLO:
                try{
                    handleHandshake(frame);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case FrameCodec.TYPE_ERROR:
                handleNotice(frame);
                break;
            case FrameCodec.TYPE_DATA:
                try {
                    handleReply(frame);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case FrameCodec.TYPE_HEARTBEAT:
                try {
                    handleHeartbeat(frame);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
        // Every received frame moves the deadline: with a 20000 ms timeout, a frame at time t sets
        // it to t + 20000.
        if(heartbeatTimeout>0){
            deadline=new Date().getTime()+heartbeatTimeout;
        }
    }
    private long heartbeatInterval = 0;
    private long heartbeatTimeout = 0;
    private long deadline = 0;

    /**
     * Keyed by request id: filled by send, read by parseMessage, cleared by handleReply.
     */
    private Map<Integer, String> pendingPaths;
    private Map<Integer, ResponseCallback> pendingCallbacks;

    /**
     * Push callbacks keyed by full route; a second addRoute for the same route replaces the first.
     */
    private Map<String, ResponseCallback> routeCallbacks;
    /**
     * Pre-incremented in send, so the first request id is 1; buildMessage treats ids of zero or
     * below as notifications.
     */
    private int requestCounter;


    private boolean verbose;

    public void notifyStatus(int code, String msg) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        if (statusListener != null) {

            statusListener.onStatus(code, msg);

        }
    }

    public void notifyError(String msg) {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        if (errorListener != null) {
            errorListener.onError(msg);
        }
    }

    /**
     * A failed send still uses up its id; path and callback are stored only after sendRequest
     * returns, otherwise the exception text goes to notifyError.
     */
    public  void send(String path, String params, ResponseCallback callback) {

        log(XorCodec.xorDecodeToString(new byte[]{}, "")+params);
        try {
            requestCounter = requestCounter + 1;

            sendRequest(requestCounter, path, params);

            pendingPaths.put(requestCounter, path);
            pendingCallbacks.put(requestCounter, callback);
        }catch(Exception e){
            notifyError(String.valueOf(e));
        }
    }

    public void addRoute(String path, ResponseCallback callback) {
        try {
            // pushes are dispatched by their full route, so the callback is kept under it
            routeCallbacks.put(path, callback);
        }catch(Exception e){}

    }


    /**
     * Frames the message as DATA without recording anything, so a call made directly here gets no
     * reply callback; with id zero or below it goes out as a notification.
     */
    public void sendRequest(int id, String path, String params) throws CodecException, JSONException, InterruptedException {

        byte[] body =buildMessage( id, path, params);
        byte[] frame = FrameCodec.buildFrame(FrameCodec.TYPE_DATA, body);
        sendRaw( frame);



    }

    /**
     * When the handshake turned heartbeats off, incoming heartbeats are ignored; otherwise the
     * deadline is extended and any UTF-8 body is passed to the data listener.
     */
    private void handleHeartbeat(FrameCodec.Frame msg) throws InterruptedException {

        if(heartbeatInterval==0){
            return;

        }
        deadline=new Date().getTime()+heartbeatTimeout;
        try{
            String text= FrameCodec.decodeUtf8(msg.getBody());
            if(dataListener!=null) dataListener.onData(text);

        } catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Sends an empty heartbeat, then requeues a single run after heartbeatInterval ms; if this
     * throws, the loop ends until the next handshake.
     */
    private void scheduleHeartbeat() {
        try {
            byte[] frame = FrameCodec.buildFrame(FrameCodec.TYPE_HEARTBEAT, null);

            sendRaw(frame);

            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, heartbeatInterval);

        } catch (Exception err) {}
    }

    /**
     * The callback for the reply's id runs once and is then removed. A push with id 0 finds none,
     * is not logged as missing, and goes to dispatchRoute.
     */
    private void handleReply(FrameCodec.Frame msg) throws CodecException, JSONException {
        Message record = parseMessage(msg.getBody());

        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, "") + record.headerKey());
        log(XorCodec.xorDecodeToString(new byte[]{}, "") + record.toSummary());

        int currentId = record.getId();
        int type = record.getType();
        ResponseCallback cb = pendingCallbacks.get(currentId);

        if (cb != null) {
            cb.onResponse(record);
        } else {
            if ( type!=3) {
                log(XorCodec.xorDecodeToString(new byte[]{}, ""));
            }
        }


        pendingCallbacks.remove(currentId);
        pendingPaths.remove(currentId);
        // type 3 is a server push dispatched by route
        if(type==3){
            dispatchRoute(record);
        }
    }

    /**
     * The text here is the route after decodeBody expanded any alias; an empty route is logged as
     * an error and dropped.
     */
    private void dispatchRoute(Message msg) {

        String path=msg.getText();
        if(!TextUtils.isEmpty(path)){
            ResponseCallback cb = routeCallbacks.get(path);
            if (cb != null) {
                cb.onResponse(msg);
            } else {
                log(XorCodec.xorDecodeToString(new byte[]{}, ""));
            }
        }else{
            Log.e(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        }


    }

    /**
     * For ids above zero that send recorded, the stored route becomes the message text; a stored
     * null route throws CodecException before the body is decoded.
     */
    private Message parseMessage(byte[] nbody) throws CodecException, JSONException {
        Message message = MessageCodec.decode(nbody);

        if (message.getId()>0) {
            int msgId = message.getId();
            if (pendingPaths != null && pendingPaths.containsKey(msgId)) {
                message.setText( pendingPaths.get(msgId));

                if (message.getText()==null) {
                    throw new CodecException(XorCodec.xorDecodeToString(new byte[]{}, ""));
                }
            }
        }

        try {
            message.setJson(decodeBody(message));
        } catch (Exception e) {
            // a body that can't be decoded still answers its request, with no JSON
            e.printStackTrace();
        }


        return message;



    }


    /**
     * Schema lookup uses the full route, before aliasing: with an alias of 5 for chat.send,
     * request 7 goes out under route 5 with compressed flag 1.
     */
    private byte[] buildMessage(int id, String route, String text) throws CodecException, JSONException {
        boolean isNotify = id <= 0;
        boolean routeCompressed = false;

        byte[] body;
        if (encodeSchemas != null && encodeSchemas.has(route)) {

            body = protobuf.encode(route, text);

        } else {
            body = FrameCodec.encodeUtf8(text);

        }


        if (aliases != null && aliases.has(route)) {
            route = aliases.get(route).toString();
            routeCompressed = true;
        }

        return MessageCodec.encode(id, isNotify ? 1 : 0, routeCompressed ? 1 : 0, route, body);
    }


    /**
     * Returns the body as JSON: codec-decoded when the resolved route has a decode schema, plain
     * UTF-8 JSON otherwise; a body that is not JSON throws, which parseMessage catches.
     */
    private JSONObject decodeBody(Message message) throws CodecException, JSONException {

        String route = message.getText();

        // compressed route: map the alias back to the full route
        if (message.getFlags()>0) {
            // An alias missing from the reverse table, or mapped to JSON null, gives an empty
            // JSONObject without changing the text.
            if (reverseAliases.isNull(route)) {
                return new JSONObject();
            }
            if (reverseAliases.has(route)) {
                route = reverseAliases.getString(route);
            } else {
                route = null;
            }
            message.setText(route);
        }

        if (decodeSchemas != null && decodeSchemas.has(route)) {

            String text = protobuf.decode(route, message.getBody());

            return (new JSONObject(text));


        } else {


            String text = FrameCodec.decodeUtf8(message.getBody());
            return (new JSONObject(text));
        }


    }

    /**
     * The error frame's body is never read; listeners only learn that a notice arrived.
     */
    private void handleNotice(FrameCodec.Frame msg) {
        System.out.println(XorCodec.xorDecodeToString(new byte[]{}, ""));
        if (messageListener != null) {
            messageListener.onMessage();
        }
    }

    private boolean recycled;

    /**
     * Connects only when the status key is present and the code is neither 500 nor 501; any other
     * code proceeds.
     */
    private void handleHandshake(FrameCodec.Frame msg) throws JSONException, InterruptedException {
        Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
        String text = FrameCodec.decodeUtf8(msg.getBody());

        JSONObject data = new JSONObject(text);

        log(XorCodec.xorDecodeToString(new byte[]{}, "") + text);

        if (data.isNull(statusCodeKey)) {
            System.out.println(XorCodec.xorDecodeToString(new byte[]{}, ""));
        } else {
            int statusCode = data.getInt(statusCodeKey);
            if ( 501 == statusCode) {
                Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
                return;
            }
            if ( 500 == statusCode) {
                Log.v(TAG, XorCodec.xorDecodeToString(new byte[]{}, ""));
                return;
            }


            if (!data.isNull(XorCodec.xorDecodeToString(new byte[]{}, ""))) {
                JSONObject config = data.getJSONObject(XorCodec.xorDecodeToString(new byte[]{}, ""));
                if (!config.isNull(XorCodec.xorDecodeToString(new byte[]{}, ""))) {
                    // interval is given in seconds
                    heartbeatInterval = config.getLong(XorCodec.xorDecodeToString(new byte[]{}, "")) *   1000 ;
                    // Example: an interval of 10 gives 10000 ms between heartbeats and a 20000 ms
                    // timeout.
                    heartbeatTimeout = heartbeatInterval * 2;
                } else {
                    heartbeatInterval = 0;
                    heartbeatTimeout = 0;
                }
            } else {
                heartbeatInterval = 15 * 1000;
                heartbeatTimeout = 15 * 1000;
            }

            applyConfig(data);

            // scheduleHeartbeat sends a heartbeat at once, so it goes out before the ACK below.
            if (heartbeatInterval > 0) scheduleHeartbeat();


            sendRaw(FrameCodec.buildFrame(FrameCodec.TYPE_ACK, null));
            connected=true;

            if(connectListener!=null && !recycled)connectListener.onConnected(this, data);


        }

    }

    /**
     * Only keys present in the config replace stored state, so aliases and schemas from an earlier
     * handshake survive a config that lacks them.
     */
    private void applyConfig(JSONObject data) throws JSONException {
        if (data == null || data.isNull(XorCodec.xorDecodeToString(new byte[]{}, ""))) {
            System.out.println(XorCodec.xorDecodeToString(new byte[]{}, ""));
        } else {
            JSONObject config = data.getJSONObject(XorCodec.xorDecodeToString(new byte[]{}, ""));



            if (!config.isNull(XorCodec.xorDecodeToString(new byte[]{}, ""))) {
                aliases = config.getJSONObject(XorCodec.xorDecodeToString(new byte[]{}, ""));
                log(XorCodec.xorDecodeToString(new byte[]{}, "") + aliases.toString());
                // reverse lookup: alias -> full route
                reverseAliases = new JSONObject();
                Iterator<String> it = aliases.keys();
                while (it.hasNext()) {
                    String key = it.next();

                    // Values become strings: chat.send to 5 gives reverse entry 5 to chat.send;
                    // for a shared alias, the later key wins.
                    String value = aliases.get(key).toString();
                    reverseAliases.put(value, key);

                }

            }


            if (!config.isNull(XorCodec.xorDecodeToString(new byte[]{}, ""))) {

                log(XorCodec.xorDecodeToString(new byte[]{}, ""));
                this.schemas = config.getJSONObject(XorCodec.xorDecodeToString(new byte[]{}, ""));

                this.mode = this.schemas.has(XorCodec.xorDecodeToString(new byte[]{}, "")) ? this.schemas.getInt(XorCodec.xorDecodeToString(new byte[]{}, "")) : 0;
                this.decodeSchemas = this.schemas.has(XorCodec.xorDecodeToString(new byte[]{}, "")) ? this.schemas.getJSONObject(XorCodec.xorDecodeToString(new byte[]{}, "")) : null;

                this.encodeSchemas = this.schemas.has(XorCodec.xorDecodeToString(new byte[]{}, "")) ? this.schemas.getJSONObject(XorCodec.xorDecodeToString(new byte[]{}, "")) : null;

                log(XorCodec.xorDecodeToString(new byte[]{}, "") + mode);
                log(XorCodec.xorDecodeToString(new byte[]{}, "") + decodeSchemas);
                log(XorCodec.xorDecodeToString(new byte[]{}, "") + encodeSchemas);

                if(protobuf!=null)protobuf.setSchemas( encodeSchemas, decodeSchemas);
            }
        }
    }



    public ErrorListener getErrorListener() {
        return  errorListener;
    }
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public ConnectListener getConnectListener() {
        return connectListener;
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }


    public StatusListener getStatusListener() {
        return statusListener;
    }


    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }




    public void setVerboseLogging(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Only this method honors verbose; the direct Log and System.out calls elsewhere always run.
     */
    public void log(String text) {
        if (!verbose) {
            return;
        }
        Log.v(TAG, text);
    }

    /**
     * The Handler is bound to the main looper whatever thread constructs the client, so scheduled
     * heartbeats always run on the main thread.
     */
    public SocketClient() {
        this.TAG = XorCodec.xorDecodeToString(new byte[]{}, "");
        this.heartbeatInterval = 0;
        this.heartbeatTimeout = 0;
        this.deadline = 0;
        this.pendingPaths = new HashMap<>();
        this.pendingCallbacks = new HashMap<>();
        this.routeCallbacks = new HashMap<>();
        this.requestCounter = 0;

        this.verbose = false;




        mHandler = new Handler(Looper.getMainLooper());
        mRunnable = new Runnable() {

            @Override
            public void run() {

                scheduleHeartbeat();
            }
        };
        this.recycled=false;


    }
}
