/*
 * Applies the server's answer to an avatar change. A reply whose "ret" is true stores the new
 * avatar id on the user home activity, saves it under "user-img-id", redraws the avatar and closes
 * the avatar dialog. Any other reply shows a failure toast, adding the server's "msg" when there
 * is a reply.
 */
package selnotia.koudaits;

import android.widget.Toast;

import selnotia.http.HttpRequester;

import org.json.JSONObject;

class AvatarUploadCallback implements HttpRequester.RequestListener 
{
    final DGCUserHomeActivity userHomeActivity;
    final String avatarId;
    
    AvatarUploadCallback(DGCUserHomeActivity userHomeActivity, String avatarId)
    {
        this.userHomeActivity = userHomeActivity;
        this.avatarId = avatarId;
    }

    @Override
    public boolean onResult(JSONObject data) 
    {
        try {
            // A null reply and a false "ret" are both treated as failure. A reply without "ret"
            // makes getBoolean throw, and the catch below only logs that.
            if( data != null && data.getBoolean("ret") ) {

                userHomeActivity.imgId = avatarId;

                userHomeActivity.db.put("user-img-id", avatarId, "");

                userHomeActivity.refreshAvatar();

                userHomeActivity.avatarDialog.dismiss();
            } else {
                String errMsg = "";
                if( data != null )
                    errMsg = "原因：" + data.optString("msg");	
                Toast.makeText(userHomeActivity, "设置头像失败！" + errMsg, 
                        Toast.LENGTH_SHORT ).show();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onParse(JSONObject data) 
    {
        return false;
    }

    @Override
    public void onRequestStart() 
    {
    }
}
