/*
 * Full-screen, title-less activity that shows one AdBrowserView filling the window, loaded with
 * the "url" and "extra" strings from the intent that started it. The browser view is given
 * finishHandler, so any message it posts there closes the activity. The back key closes it
 * directly. Every close goes through the overridden finish, which empties the decor view first.
 */
package com.fenvezo.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenvezo.sdk.core.AdBrowserView;
import com.fenvezo.sdk.util.AdLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Activity
{ 
  private String tag = "AppActivity";
  JSONObject extraData;
  private boolean fullScreen = true;
  
  /**
   * Created with the thread that builds the activity, normally the main thread. Every message ends
   * the activity, whatever its what code or payload.
   */
  Handler finishHandler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          super.handleMessage(msg);
          finish();
      }
  };
  @Override
  public void finish() {
      // Detaches the browser view and every other child from the window before the normal finish
      // runs.
      ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
      view.removeAllViews();
      super.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  { 
    super.onCreate(savedInstanceState);
    AdLog.debug("appactivity oncreate!!!");
    // fullScreen is initialised to true and never changed, so the full-screen flag is always set.
    if (fullScreen) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    // Android only accepts requestWindowFeature before content is added, so this must stay ahead
    // of setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    long startupTime = System.currentTimeMillis();
    String url = getIntent().getStringExtra("url");
    try {
        // When "extra" is not valid JSON, the error is only printed and extraData stays null. For
        // example, ContentResponse passes an empty string, which JSONObject rejects, so the
        // browser view receives null.
        extraData = new JSONObject(getIntent().getStringExtra("extra"));
    } catch (JSONException e) {
        e.printStackTrace();
    }
    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    browserView = new AdBrowserView(this, finishHandler, url, extraData);
    this.setContentView(browserView, layout);
  } 
  
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdLog.debug("appactivity ondestroy!");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    { 
      // Back closes the activity and consumes the key. If finish throws, the error is logged and
      // the key falls through to default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        try {
          finish();
          return true;
        } catch (Exception e) {
          AdLog.debug(this.tag, e);
        }
      }
      return super.onKeyDown(keyCode, event);
    }

    AdBrowserView browserView;
}
