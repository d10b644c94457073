package selnotia.koudaits;

/**
 * Handles the stored result, starts the next fetch, and only then clears userInfoRequesting.
 */
class UserHomeSecondDataTask implements Runnable
{
    final DGCUserHomeActivity userHomeActivity;
    
    UserHomeSecondDataTask(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity = userHomeActivity;
    }
    
    @Override 
    public void run(){
        userHomeActivity.onUserInfoResult( userHomeActivity.userInfoResult );
        userHomeActivity.fetchUserData();
        userHomeActivity.userInfoRequesting = false;
    }
}
