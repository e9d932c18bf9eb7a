/*
 * Forwards app events and exceptions to Firebase Analytics and Crashlytics, and echoes each logged
 * event to the app Logger. The initialize method creates the analytics instance lazily from the
 * stored Context, and the constructor and most methods call it first. Every method does nothing
 * while the instance is null, so a tracker built with a null Context stays inert.
 */
package analytics;

import app.analytics.AnalyticsInterface;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util6.Logger;

public class FirebaseAnalyticsTracker implements AnalyticsInterface {
   /**
    * Null until initialize succeeds, and never reset once set.
    */
   private FirebaseAnalytics analytics;
   private final Context context;

   public FirebaseAnalyticsTracker(Context ctxt) {
      this.context = ctxt;
      this.initialize(ctxt);
   }

   @Override
   public void logEvent(String eventName, String contentType) {
      this.initialize(this.context);
      if (this.analytics != null) {
         Bundle bundle = new Bundle();
         bundle.putString("content_type", contentType);
         this.analytics.logEvent(eventName, bundle);
         Logger.logEvent(eventName, contentType);
      }
   }

   @Override
   public void setAllowPersonalizedAds(boolean allow) {
      // Does not call initialize, so it has an effect only after another call has created the
      // instance.
      if (this.analytics == null) {
         return;
      }

      String value = allow ? "true" : "false";
      this.analytics.setUserProperty("allow_personalized_ads", value);
   }

   @Override
   public void logException(Throwable throwable) {
      if (this.analytics != null) {
         try {
            // Uses the Crashlytics singleton; the analytics field only gates the call, and any
            // exception from recording is swallowed.
            FirebaseCrashlytics.getInstance().recordException(throwable);
         } catch (Exception e) {
            // empty
         }
      }
   }

   @Override
   public void logEventWithParam(String paramKey, String eventName, String paramValue) {
      this.initialize(this.context);
      if (this.analytics != null) {
         Bundle bundle = new Bundle();
         bundle.putString(paramKey, paramValue);
         this.analytics.logEvent(eventName, bundle);
         // The Logger gets the key and value joined by an underscore, so key tab with value home
         // gives tab_home.
         Logger.logEvent(eventName, paramKey + "_" + paramValue);
      }
   }

   @Override
   public void setPersonalizedAds(boolean allow) {
      // Like the log methods, retries creation first and is a no-op while the instance is null.
      this.initialize(this.context);
      if (this.analytics == null) {
         return;
      }

      this.analytics.setAnalyticsCollectionEnabled(allow);
   }

   @Override
   public void logScreenEvent(String screenName) {
      this.initialize(this.context);
      if (this.analytics != null) {
         // The screen name becomes the event name, and the event has no parameters.
         this.analytics.logEvent(screenName, null);
         Logger.logEvent("Event", screenName);
      }
   }

   @Override
   public void logContentEvent(String eventName, String contentType, String key) {
      this.initialize(this.context);
      if (this.analytics != null) {
         Bundle bundle = new Bundle();
         bundle.putString("content_type", contentType);
         this.analytics.logEvent(eventName, bundle);
         Logger.logEvent(eventName, contentType);
      }
   }

   public void initialize(Context context) {
      // The body runs at most once per tracker, and Crashlytics collection is enabled in that same
      // step.
      if (context != null && this.analytics == null) {
         FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
         this.analytics = FirebaseAnalytics.getInstance(context);
      }
   }

}
