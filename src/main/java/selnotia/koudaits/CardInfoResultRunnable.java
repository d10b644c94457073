/*
 * Runs on the main handler once card info is stored, ending the request state before the stored
 * data is handled.
 */
package selnotia.koudaits;

/**
 * Clears cardRequesting before handleCardInfo runs.
 */
class CardInfoResultRunnable implements Runnable
{
    final DGCUserHomeActivity userHomeActivity;
    
    CardInfoResultRunnable(DGCUserHomeActivity userHomeActivity){
        this.userHomeActivity = userHomeActivity;
    }
    
    @Override
    public void run(){
        userHomeActivity.cardRequesting = false;
        userHomeActivity.handleCardInfo();
    }
}
