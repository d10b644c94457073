/*
 * Passes the stored userInfoResult to onUserInfoResult, then calls fetchUserData, and clears
 * userInfoRequesting last, so the flag stays set through both calls.
 */
package selnotia.koudaits;

class UserInfoResultRunnable implements Runnable
{
    final DGCUserHomeActivity userHomeActivity;
    
    UserInfoResultRunnable(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity = userHomeActivity;
    }
    
    @Override 
    public void run(){
        userHomeActivity.onUserInfoResult( userHomeActivity.userInfoResult );
        userHomeActivity.fetchUserData();
        userHomeActivity.userInfoRequesting = false;
    }
}
