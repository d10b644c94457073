/*
 * Receives an image upload's outcome. On success, the new image id goes to the user home
 * activity's uploadAvatarId. On failure, a toast shows the upload's info message.
 */
package selnotia.koudaits;

import android.widget.Toast;

import selnotia.widget.ImageUploadLayout;

class ImageUploadResultCallback implements ImageUploadLayout.ImageUploadCallback
{
    final DGCUserHomeActivity userHomeActivity;
    
    ImageUploadResultCallback(DGCUserHomeActivity userHomeActivity) 
    {
        this.userHomeActivity = userHomeActivity;
    }

    @Override
    public void onUploadResult(boolean ret, String infoMessage, String imgId) 
    {
        if( ret ) {
            userHomeActivity.uploadAvatarId(imgId);
        } else {
            Toast.makeText(userHomeActivity, "图片上传失败！"+infoMessage, 
                    Toast.LENGTH_SHORT).show();
        }
    }
}
