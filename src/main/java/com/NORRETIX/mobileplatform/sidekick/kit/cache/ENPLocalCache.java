/*
 * Queues JSON requests in a SQLite table named LocalCache inside sidekick.db and replays them
 * later. insert stores the request path, a UTC timestamp string and the serialized parameters.
 * batchUpload reads every row through select, adds each row's regdate and id to its payload and
 * posts it on a new thread via ENPHTTPClient. A row is deleted only when a successful response's
 * decrypted result carries its id, so failed uploads stay queued for the next batch.
 */
package com.NORRETIX.mobileplatform.sidekick.kit.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.NORRETIX.mobileplatform.sidekick.common.AESUtil;
import com.NORRETIX.mobileplatform.sidekick.common.ENPCommonRequestHandler;
import com.NORRETIX.mobileplatform.sidekick.common.TimeUtil;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPHTTPClient;
import com.NORRETIX.mobileplatform.sidekick.kit.ENPLog;
import com.NORRETIX.mobileplatform.sidekick.kit.asynchttp.ENPJsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENPLocalCache {
    ENPSQLiteOpenHelper helper;
    SQLiteDatabase db;

    private final String dbfile  = "sidekick.db";
    public ENPLocalCache(Context ctx){
        helper = new ENPSQLiteOpenHelper(ctx, dbfile, null, 1);
    }

    /**
     * The parameters are stored as their JSON string, and regdate is taken at insert time, so a
     * replayed request reports when it was queued, not when it was sent.
     */
    public void insert(String reqPath, JSONObject params){
        db = helper.getWritableDatabase();
        String gmtTime = TimeUtil.GetUTCdatetimeAsString();

        ContentValues values = new ContentValues();

        values.put("requestpath", reqPath);
        values.put("regdate", gmtTime);
        values.put("cachedata", params.toString());
        db.insert("LocalCache", null, values);
    }

    /**
     * Reads every row with no ordering and turns each into an object with id, regdate, reqpath and
     * data, where data is still the raw JSON string from insert. The result is never null; with no
     * rows it is an empty array.
     */
    public JSONArray select(){
        db = helper.getReadableDatabase();
        Cursor c = db.query("LocalCache", null, null, null, null, null, null);

        JSONArray jsonArray = new JSONArray();

        while (c.moveToNext()) {
            int _id = c.getInt(c.getColumnIndex("id"));
            String requestPath = c.getString(c.getColumnIndex("requestpath"));
            String regdate = c.getString(c.getColumnIndex("regdate"));
            String cachedata = c.getString(c.getColumnIndex("cachedata"));

            try{
                JSONObject params = new JSONObject();
                params.put("id",_id);
                params.put("regdate",regdate);
                params.put("data",cachedata);
                params.put("reqpath",requestPath);
                jsonArray.put(params);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        c.close();

        return jsonArray;
    }

    public void delete(int id) {
        db = helper.getWritableDatabase();
        db.delete("LocalCache", "id=?", new String[] { String.valueOf(id) });
        ENPLog.v("id " + String.valueOf(id) + " deleted ");
    }

    /**
     * Counts rows with DatabaseUtils.queryNumEntries and then closes the database; later calls
     * reopen it through the helper.
     */
    public long getCachedDataCount(){
        db = helper.getReadableDatabase();
        long cnt  = DatabaseUtils.queryNumEntries(db, "LocalCache");
        db.close();
        return cnt;
    }

    /**
     * Each row is handled on its own: a parse error in one row is caught and printed, so the
     * remaining rows still upload. For a row with id 7 and data {"a":1}, the posted body becomes
     * {"a":1,"regdate":<stored time>,"id":7}.
     */
    public void batchUpload(){
        JSONArray jsonArray = select();
        if(jsonArray!=null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject params = jsonArray.getJSONObject(i);
                    String requestPath = params.getString("reqpath");
                    final int id = params.getInt("id");

                    JSONObject jsondata = new JSONObject(params.getString("data"));
                    jsondata.put("regdate", params.getString("regdate"));
                    jsondata.put("id", id);


                    getResponseData(requestPath, jsondata, new ENPCommonRequestHandler() {
                        @Override
                        public void onSuccess(JSONObject arrResult) {
                            try {
                                // Deletes the id named in the server's decrypted result rather
                                // than the loop's local id, so the row is removed only if the
                                // server echoes it back.
                                delete(arrResult.getInt("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(Throwable error) {
                            // On failure the row stays in the table and is sent again at the next
                            // batchUpload.
                            error.printStackTrace();
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }else{
            ENPLog.v("No packet to upload");
        }
    }

    /**
     * Starts a new thread for each request, so batchUpload returns without waiting for any
     * response.
     */
    private static void getResponseData(final String requestPath, final JSONObject params, final ENPCommonRequestHandler requestHandler) {
        Thread httpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ENPHTTPClient.postJSON(requestPath, params, new ENPJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // Success needs resultCd to be the text "200"; arrResult is then
                            // decrypted with AESUtil and parsed as a JSON object. A JSONException
                            // here is only printed, so the handler gets neither callback.
                            int resultCd = Integer.parseInt(response.getString("resultCd"));
                            if (resultCd == 200) {

                                JSONObject result = new JSONObject(AESUtil.decrypt(response.getString("arrResult")));
                                requestHandler.onSuccess(result);
                            } else {
                                requestHandler.onFail(new Throwable("Unknown error from ENPKit."));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(JSONArray response) {
                        requestHandler.onFail(new Throwable("Received a JSON array when expecting a JSON object"));
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        requestHandler.onFail(error);
                    }

                    @Override
                    public void onFailure(Throwable e, JSONArray errorResponse) {
                        requestHandler.onFail(e);
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        requestHandler.onFail(e);
                    }
                });
            }
        });

        httpThread.start();
    }
}
