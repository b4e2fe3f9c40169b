/*
 * Tracks whether the app is in the foreground or background by recording, for each activity,
 * whether it is currently visible. Events arrive through either Application lifecycle callbacks or
 * a wrapping Instrumentation. Both wrap each event in a Task for TaskExecutor, and the task then
 * calls onActivityStateChanged, onActivityVisible or onPause. A visible activity moves the monitor
 * to the foreground. A hidden one makes checkBackground enter the background only when no live
 * activity is visible and no configuration change is under way. onPause clears keepAlive;
 * waitAndCheck then waits up to two seconds on waitLock, is woken early by a resume or a
 * background transition, and enters the background if keepAlive is still false and the device is
 * not in use. Transitions are reported to the Listener.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.appsee.AppseeBackgroundUploader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForegroundMonitor {
   /**
    * Guards keepAlive, which is written by setKeepAlive and read by waitAndCheck.
    */
   private Object stateLock;
   /**
    * Serialises the inBackground transitions so that each flip reaches the listener once.
    */
   private Object backgroundLock;
   private boolean inBackground = false;
   private PowerManager powerManager = null;
   /**
    * Set true when an activity becomes visible and false in onPause; waitAndCheck enters the
    * background only while it is false.
    */
   private boolean keepAlive = true;
   /**
    * Monitor that waitAndCheck sleeps on; enterBackground and a visible-activity exitBackground
    * notify it to cut the wait short.
    */
   private Object waitLock;
   private Listener listener = null;
   /**
    * Weak keys let destroyed activities be collected. WeakReference keeps identity equals, so
    * entries are found by comparing referents in a loop, not by map lookup.
    */
   private HashMap<WeakReference<Activity>, Boolean> activityStates;
   private static ForegroundMonitor instance;
   private LifecycleCallbacks lifecycleCallbacks = null;

   /**
    * Marks the given activity's visibility and, when it becomes visible, marks every other live
    * activity hidden. For example, if A is visible and B resumes, A becomes false and B becomes
    * true, or B is added. It then prunes dead references and either leaves the background or
    * checks whether to enter it.
    */
   final void onActivityStateChanged(Activity activity, boolean visible, boolean changingConfigurations) {
      Logger.logMessage(AppseeBackgroundUploader.g("") + activity.getClass().getName() + AppseeBackgroundUploader.g("") + visible, 1);
      synchronized(this.activityStates) {
         List<WeakReference<Activity>> staleReferences = new ArrayList<>();
         boolean found = false;

         // put on an existing key only replaces a value and does not structurally change the
         // HashMap, so this keySet iteration stays valid; removals are deferred instead.
         for(WeakReference<Activity> reference : this.activityStates.keySet()) {
            Activity current = reference.get();
            if(current != null) {
               if(current.equals(activity)) {
                  this.activityStates.put(reference, visible);
                  found = true;
               } else if(visible) {
                  // Only one activity can be the visible one
                  this.activityStates.put(reference, false);
               }
            } else {
               staleReferences.add(reference);
            }
         }

         // Stale keys are removed after the iteration ends, because removing inside the keySet
         // loop would throw ConcurrentModificationException.
         for(WeakReference<Activity> reference : staleReferences) {
            this.activityStates.remove(reference);
         }

         if(!found) {
            this.activityStates.put(new WeakReference<>(activity), visible);
         }
      }

      // Runs after the map lock is released; checkBackground takes that lock again itself.
      if(visible) {
         this.exitBackground(AppseeBackgroundUploader.g(""), true);
      } else {
         this.checkBackground(changingConfigurations);
      }

   }

   /**
    * Application.registerActivityLifecycleCallbacks exists only from API 14 (ICE_CREAM_SANDWICH)
    * on.
    */
   public static boolean supportsLifecycle() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
   }

   public ActivityInstrumentation newInstrumentation() {
      return new ActivityInstrumentation(this);
   }

   /**
    * Returns at once if already in the background. Otherwise it waits up to 2000 ms, or less if
    * notified. A keepAlive that is true afterwards means an activity became visible during the
    * wait, so nothing changes.
    */
   public void waitAndCheck() throws Exception {
      if(this.inBackground) {
         Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
      } else {
         synchronized(this.waitLock) {
            this.waitLock.wait(2000L);
         }

         if(DeviceState.getInstance().isInUse()) {
            Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
            TaskExecutor.submit(Priority.HIGH);
         } else {
            synchronized(this.stateLock) {
               if(!this.keepAlive) {
                  this.enterBackground(AppseeBackgroundUploader.g(""));
               }
            }
         }

      }
   }

   /**
    * Does nothing when already in the background. Otherwise it ORs the flags of live activities.
    * During a rotation, changingConfigurations is true, so no transition happens even though no
    * activity is visible for that moment.
    */
   private void checkBackground(boolean changingConfigurations) {
      if(!this.inBackground) {
         boolean anyVisible = false;
         synchronized(this.activityStates) {
            for(WeakReference<Activity> reference : this.activityStates.keySet()) {
               if(reference.get() != null) {
                  anyVisible |= this.activityStates.get(reference);
               }
            }
         }

         if(!changingConfigurations && !anyVisible) {
            this.enterBackground(AppseeBackgroundUploader.g(""));
         }
      }

   }

   public void exitBackgroundReason(String reason) {
      this.exitBackground(reason, false);
   }

   public void setListener(Listener listener) {
      this.listener = listener;
   }

   /**
    * Private so that getInstance is the only way to create one; AppHolder.getApplication() must
    * already return the application on the first getInstance call.
    */
   private ForegroundMonitor() {
      this.stateLock = new Object();
      this.waitLock = new Object();
      this.backgroundLock = new Object();
      this.activityStates = new HashMap<>();
      this.powerManager = (PowerManager)AppHolder.getApplication().getSystemService(AppseeBackgroundUploader.g(""));
   }

   @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
   public void registerCallbacks() {
      // The null check stops a second registration; after the first call lifecycleCallbacks stays
      // set.
      if(supportsLifecycle() && this.lifecycleCallbacks == null) {
         this.lifecycleCallbacks = new LifecycleCallbacks(this);
         AppHolder.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
      }
   }

   /**
    * Idempotent under backgroundLock. It wakes any waitAndCheck waiter and clears activityStates,
    * so the next visible activity starts from an empty map. The listener is called while
    * backgroundLock is held.
    */
   private void enterBackground(String reason) {
      synchronized(this.backgroundLock) {
         if(!this.inBackground) {
            this.inBackground = true;
            synchronized(this.waitLock) {
               this.waitLock.notify();
            }

            synchronized(this.activityStates) {
               this.activityStates.clear();
            }

            Logger.logMessage(AppseeBackgroundUploader.g("") + reason, 1);
            if(this.listener != null) {
               this.listener.onBackground();
            }
         }
      }

   }

   /**
    * With activityVisible it always restores keepAlive and wakes the waiter, even when the screen
    * is off. The switch to the foreground needs the screen on, so a resume with the screen off
    * leaves the monitor in the background. exitBackgroundReason passes false and only attempts the
    * switch.
    */
   private void exitBackground(String reason, boolean activityVisible) {
      if(activityVisible) {
         this.setKeepAlive(true);
         synchronized(this.waitLock) {
            this.waitLock.notify();
         }
      }

      if(this.powerManager.isScreenOn()) {
         synchronized(this.backgroundLock) {
            if(this.inBackground) {
               this.inBackground = false;
               Logger.logMessage(AppseeBackgroundUploader.g("") + reason, 1);
               if(this.listener != null) {
                  this.listener.onForeground();
               }
            }

         }
      }
   }

   public void onActivityVisible(Activity activity, boolean visible) {
      this.onActivityStateChanged(activity, visible, false);
   }

   /**
    * Enters the background whenever the screen is off, whatever the recorded activity states are.
    */
   public void checkScreen() {
      if(!this.powerManager.isScreenOn()) {
         this.enterBackground(AppseeBackgroundUploader.g(""));
      }

   }

   public void onTick(int value) {
   }

   private void setKeepAlive(boolean keepAlive) {
      synchronized(this.stateLock) {
         this.keepAlive = keepAlive;
      }
   }

   /**
    * Lazily creates the single shared instance; synchronized so that concurrent first calls build
    * only one.
    */
   public static synchronized ForegroundMonitor getInstance() {
      if(instance == null) {
         instance = new ForegroundMonitor();
      }

      return instance;
   }

   /**
    * In the foreground it clears keepAlive, so a later check can enter the background unless a
    * resume sets it back first.
    */
   final void onPause() {
      if(this.inBackground) {
         Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
      } else {
         this.setKeepAlive(false);
         TaskExecutor.submit(Priority.HIGH);
      }
   }

   /**
    * Called on a transition from inside enterBackground or exitBackground, on whichever thread
    * runs that task, with backgroundLock held.
    */
   interface Listener {
      void onForeground();

      void onBackground();
   }

   /**
    * Turns each used callback into a Task on TaskExecutor instead of updating state on the calling
    * thread; create, start and save-state events are ignored.
    */
   @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
   class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
      final ForegroundMonitor monitor;

      LifecycleCallbacks(ForegroundMonitor monitor) {
         this.monitor = monitor;
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
         TaskExecutor.submit(new DestroyTask(activity));
      }

      @Override
      public void onActivityPaused(Activity activity) {
         TaskExecutor.submit(new PauseTask());
      }

      @Override
      public void onActivityResumed(Activity activity) {
         TaskExecutor.submit(new ResumeTask(activity));
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
      }

      @Override
      public void onActivityStopped(Activity activity) {
         TaskExecutor.submit(new StopTask(activity));
      }

      /**
       * isChangingConfigurations is read when the task runs, not when the callback fired; destroy
       * and stop both report the activity as hidden.
       */
      class DestroyTask implements Task {
         final Activity activity;

         @Override
         public void execute() throws Exception {
            LifecycleCallbacks.this.monitor.onActivityStateChanged(this.activity, false, this.activity.isChangingConfigurations());
         }

         DestroyTask(Activity activity) {
            this.activity = activity;
         }
      }

      class StopTask implements Task {
         final Activity activity;

         @Override
         public void execute() throws Exception {
            LifecycleCallbacks.this.monitor.onActivityStateChanged(this.activity, false, this.activity.isChangingConfigurations());
         }

         StopTask(Activity activity) {
            this.activity = activity;
         }
      }

      /**
       * Reports the activity as visible, which hides every other tracked activity.
       */
      class ResumeTask implements Task {
         final Activity activity;

         ResumeTask(Activity activity) {
            this.activity = activity;
         }

         @Override
         public void execute() throws Exception {
            LifecycleCallbacks.this.monitor.onActivityVisible(this.activity, true);
         }
      }

      class PauseTask implements Task {
         @Override
         public void execute() throws Exception {
            LifecycleCallbacks.this.monitor.onPause();
         }
      }
   }

   /**
    * Alternative event source that intercepts Instrumentation calls. Each one submits its task
    * before delegating to super, so the task is queued before the activity's own callback runs.
    */
   class ActivityInstrumentation extends Instrumentation {
      final ForegroundMonitor monitor;

      @Override
      public void callActivityOnDestroy(Activity activity) {
         this.postStateChange(activity);
         super.callActivityOnDestroy(activity);
      }

      @Override
      public void callActivityOnStop(Activity activity) {
         this.postStateChange(activity);
         super.callActivityOnStop(activity);
      }

      /**
       * Destroy and stop share this path and both report the activity as hidden.
       */
      private void postStateChange(Activity activity) {
         TaskExecutor.submit(new StopTask(activity));
      }

      @Override
      public void callActivityOnPause(Activity activity) {
         TaskExecutor.submit(new PauseTask());
         super.callActivityOnPause(activity);
      }

      @Override
      public void callActivityOnResume(Activity activity) {
         TaskExecutor.submit(new ResumeTask(activity));
         super.callActivityOnResume(activity);
      }

      /**
       * Below API 11 (HONEYCOMB), isChangingConfigurations does not exist, so the flag comes from
       * the PermissionChecker.hasPermission result instead.
       */
      class StopTask implements Task {
         final Activity activity;

         @Override
         @TargetApi(Build.VERSION_CODES.HONEYCOMB)
         public void execute() throws Exception {
            boolean changingConfigurations;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
               changingConfigurations = this.activity.isChangingConfigurations();
            } else {
               changingConfigurations = PermissionChecker.hasPermission(AppseeBackgroundUploader.g(""));
            }

            ActivityInstrumentation.this.monitor.onActivityStateChanged(this.activity, false, changingConfigurations);
         }

         StopTask(Activity activity) {
            this.activity = activity;
         }
      }

      class ResumeTask implements Task {
         final Activity activity;

         ResumeTask(Activity activity) {
            this.activity = activity;
         }

         @Override
         public void execute() throws Exception {
            ActivityInstrumentation.this.monitor.onActivityVisible(this.activity, true);
         }
      }

      class PauseTask implements Task {
         @Override
         public void execute() throws Exception {
            ActivityInstrumentation.this.monitor.onPause();
         }
      }

      ActivityInstrumentation(ForegroundMonitor monitor) {
         this.monitor = monitor;
      }
   }
}
