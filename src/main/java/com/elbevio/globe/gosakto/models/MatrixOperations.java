/*
 * Loads the bundled matrix.json asset into PromoMatrix on a background thread, replacing all
 * stored promos inside one transaction. A progress dialog is shown while it runs, and a preference
 * flag is written when it finishes. setContext must be called before execute, because onPreExecute
 * uses the dialog it creates; the same Context is passed again as the first execute argument.
 */
package com.elbevio.globe.gosakto.models;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elbevio.globe.gosakto.App;
import com.elbevio.globe.gosakto.base.BaseLibObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class MatrixOperations extends AsyncTask<Context, Void, Void>
{
    ProgressDialog progressDialog;
    
    public void setContext(Context context) {
        progressDialog = new ProgressDialog(context);   
    }
    
    @Override
    protected void onPreExecute(){
        progressDialog.setMessage("Processing promos, please wait.");
        progressDialog.show();
    }
    
    @Override
    protected void onPostExecute(Void v){
        progressDialog.dismiss();
        if(BaseLibObject.DEBUG) Log.v("GoSaktoNetworkService", "Processing promos...");
        
        // Written even when loading failed, because doInBackground catches every exception.
        App.writePref("hasDownloadedPromos", true);        
    }
    
    @Override
    protected void onProgressUpdate(Void... values){
    }

    @Override
    protected Void doInBackground(Context... args) {
        Context context = args[0];
        try {
            // Only the first line is read below, so the whole JSON array must sit on one line of
            // the asset.
            InputStream is = context.getResources().getAssets().open("matrix.json");
            PromoMatrix pm = PromoMatrix.getInstance(context);
            // One instance is reused for each element. parse(JSONObject) assigns every field, so
            // no value carries over from the previous element.
            Promo p = new Promo();
            // Existing promos are cleared inside the same transaction that inserts the new ones.
            pm.beingTransaction();pm.clearAllPromos();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            JSONArray mj = new JSONArray(reader.readLine());
            reader.close();
            
            int l = mj.length();
            for(int i = 0; i < l; i++){
                p.parse(mj.optJSONObject(i));
                pm.savePromo(p);
            }
            
            // Marked successful only after every element has been saved; an exception jumps to the
            // catch before this point.
            pm.setTransactionSuccessful(); pm.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
