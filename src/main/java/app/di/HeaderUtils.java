/*
 * Copies an OkHttp request into a builder, overwrites its headers with each map entry's toString
 * value, and re-sets the same method and body.
 */
package app.di;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.Map;
import java.util.Objects;

import okhttp3.Request;

public class HeaderUtils {

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static Request.Builder toRequestBuilder(Request request, Map<String,Object> headers){
        if(request==null)
            return null;
        Request.Builder requestBuilder = request.newBuilder();
        if(headers!=null&&headers.size()>0){
            for(String key:headers.keySet()){
                // header() replaces any existing value for the key, and a null map value makes
                // requireNonNull throw NullPointerException.
                requestBuilder.header(key, Objects.requireNonNull(headers.get(key)).toString());
            }
        }
        //修改请求的method
        requestBuilder.method(request.method(), request.body());
        return requestBuilder;
    }

}
