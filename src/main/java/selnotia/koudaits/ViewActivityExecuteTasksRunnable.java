/*
 * Starts two JSON tasks for the view activity, taskA first and then taskB, each with an empty
 * argument array.
 */
package selnotia.koudaits;

import selnotia.log.AsyncJsonTask;

class ViewActivityExecuteTasksRunnable implements Runnable
{
  final DGCViewActivity activity;
  final AsyncJsonTask taskA,taskB;
  ViewActivityExecuteTasksRunnable(DGCViewActivity activity,
    AsyncJsonTask taskA,AsyncJsonTask taskB)
  {
    this.activity = activity;
    this.taskA = taskA;
    this.taskB = taskB;
  }
  public void run()
  {
    taskA.execute(new String[0]);
    taskB.execute(new String[0]);
  }
}
