/*
 * Runs queued image tasks one at a time. put adds a task and registers this manager as its
 * listener, and execute starts the task at the head of the queue. While the running flag is set,
 * each finished task calls back to start the next. cancel() only clears the flag, so the current
 * task still finishes but no further task starts.
 */
package com.dralator.cartoonmaker;

import android.os.AsyncTask;

import com.dralator.imagesdk.utils.PhotoUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class GAsyncImageTaskManager implements GAsyncImageTask.OnExecListener{

	public static GAsyncImageTaskManager instance = new GAsyncImageTaskManager();
	private ArrayList<GAsyncImageTask> mTaskList = new ArrayList<GAsyncImageTask>();
	private ExecutorService mExecutor ;
	private boolean mIsRunning = false;

	public GAsyncImageTaskManager(){
		mExecutor = Executors.newSingleThreadScheduledExecutor();
	}
	
	
	public void put(GAsyncImageTask task)
	{
		task.setOnExecListener(this);
		mTaskList.add(task);		
	}
	
	/**
	 * Removes the task from the queue and asks it to cancel, interrupting it if it is running.
	 * Either outcome is only logged.
	 */
	public void cancel(GAsyncImageTask obj){
		if(!mTaskList.contains(obj)){		
			PhotoUtils.Log("NO HAVE "+obj);
		}
		if(mTaskList.remove(obj)){
			PhotoUtils.Log("remove task "+obj);	
		}else{
			PhotoUtils.Log("remove task Failed "+obj);
		}
		if(obj.cancel(true))
		{
			PhotoUtils.Log("task cancel  ok "+obj+" Size "+mTaskList.size());
		}else
		{
			PhotoUtils.Log("task cancel Failed "+obj);	
		}
	}
	
	public void cancel(){
		mIsRunning = false;
	}
	
	public void execute(){
		PhotoUtils.Log("Async Task Exec Size "+mTaskList.size() );
		if(mTaskList.size()>0){
			GAsyncImageTask task = mTaskList.remove(0);
				PhotoUtils.Log("TASK STATUS "+task.getStatus().toString());
			// A task that is already running is taken off the queue without being started again.
			if(task.getStatus()!= AsyncTask.Status.RUNNING){
				try{
					task.execute();
					PhotoUtils.Log("Async Task Exec" +task);
				}catch(NoSuchMethodError e){
					task.execute();
				}catch(RejectedExecutionException e)
				{
					PhotoUtils.Log("Async Task Rejected "+mTaskList.size());
				}
			}
			
		}
		// Also set when the queue is empty, so a task put afterwards waits for the next explicit
		// execute call.
		mIsRunning = true;
	}


	@Override
	public void onPostExecute() {
		if(mIsRunning){
			execute();
		}
	}
}
