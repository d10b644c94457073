package selnotia.koudaits;

/**
 * Clears cardRequesting before handleCardInfo runs.
 */
class UserHomeReloadTask implements Runnable
{
    final DGCUserHomeActivity userHomeActivity;
    
    UserHomeReloadTask(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity = userHomeActivity;
    }
    
    @Override
    public void run(){
        userHomeActivity.cardRequesting = false;
        userHomeActivity.handleCardInfo();
    }
}
