/*
 * Hosts the app's two-tab main screen and makes sure a logged-in account exists before the tabs
 * are built. initView registers a login listener and a connectivity receiver. It then either
 * builds the tabs at once (already logged in, or a cached account is found) or starts a login
 * whose outcome arrives in mLoginListener. The listener, logout and the receiver read and write
 * the static IConstants flags IsLogin and isNetWorkConnected, which the rest of the app shares.
 * onDestroy undoes both registrations made in initView.
 */
package com.ixralin.obbetia.nankin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.fragment.LibNewFragmentActivity;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.dialog.AlertDialog;
import com.ixralin.obbetia.nankin.fragment.DevicesFragment;
import com.ixralin.obbetia.nankin.fragment.PersonalFragment;
import com.obbetia.API;
import com.obbetia.core.Account;
import com.obbetia.login.LoginManagerInterface;
import com.obbetia.login.LoginManagerListener;

import org.xutils.common.util.TextSizeUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends LibNewFragmentActivity {
	@ViewInject(R.id.tab_host)
	FragmentTabHost mTabHost;
	@ViewInject(R.id.tab_line)
	View tab_line;
	
	LayoutInflater layoutInflater;
	
	/**
	 * Set only by logout, so that a later onAccount(false) is treated as a finished logout rather
	 * than ignored; onAccount resets it.
	 */
	boolean isLogOut = false;
	/**
	 * A snapshot of the static login flag taken in initView before any login attempt; it is not
	 * updated afterwards in this class.
	 */
	public boolean isAuth = false;
	
	LoginManagerInterface mLoginManager;
	AlertDialog alertDialog;
	
	//Tab选项卡对应的Fragment  
    Class[] fragmentArray = { DevicesFragment.class, PersonalFragment.class };  
  
    //Tab选项卡的文字  
    String[] mTextviewArray = {"我的设备", "个人中心"}; 
      
    //Tab选项卡的图片  
    int[] mImageViewArray = {R.drawable.tab_device, R.drawable.tab_personal};  
    

	@Override
	protected void initView() {
		// The listener is registered before any login call below, so onAccount, onFinish or onFail
		// for that call cannot be missed.
		mLoginManager = API.getLoginManager(mContext);
    	mLoginManager.addListener(mLoginListener);//注册监听器
    	
		alertDialog = new AlertDialog(this);
		layoutInflater = LayoutInflater.from(this);
		// Registered before the early offline return, so onDestroy's unregisterReceiver always has
		// a matching registration.
		registerBroadCast();
		this.isAuth = IConstants.IsLogin;
		if(IConstants.IsLogin == false){
			// When not logged in and offline, the screen stays without tabs; they are built only
			// by a later successful onAccount.
			if(!IConstants.isNetWorkConnected){
				showMsg(R.string.check_network);
				return;
			}
			// A cached account skips the network login and builds the tabs directly.
			Account account  = mLoginManager.getAccount(null);
			if(account!=null){
				this.getLibApplication().setAccount(account);
				IConstants.IsLogin = true;
				initTab();
			}else{
				// The progress dialog is dismissed by whichever listener callback arrives, and
				// onAccount(true) then builds the tabs.
				showProgressDialog("正在登录");
				mLoginManager.login(getUserName(), getUserPwd());
			}
		}else{
			initTab();
		}
	}
	
	private void registerBroadCast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(connectionChangeReceiver, filter);
	}
	
	private void initTab(){
		
		// setup must run before any addTab; R.id.tab_content is the container the tab fragments
		// are placed in.
		mTabHost.setup(this,getSupportFragmentManager(),R.id.tab_content);
		for (int i = 0; i < fragmentArray.length; i++) {
             // fragmentArray, mTextviewArray and mImageViewArray are parallel arrays indexed by i,
             // and the label also serves as the tab tag, so adding a tab means extending all
             // three.
             TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));  
             mTabHost.addTab(tabSpec, fragmentArray[i], null);
             mTabHost.getTabWidget().setDividerDrawable(null);
        }
	}

	/** 
     * 给Tab按钮设置图标和文字 
     */
    private View getTabItemView(int index){
        // Inflates a fresh indicator view for each tab, then fills its icon and label from the
        // parallel arrays at index.
        View view = layoutInflater.inflate(R.layout.item_tab, null);  

        ImageView imageView = (ImageView) TextSizeUtil.findLayoutViewById(R.id.tab_img, view);
        TextView textView = (TextView) TextSizeUtil.findLayoutViewById(R.id.tab_text, view);
        
        imageView.setImageResource(mImageViewArray[index]);  
        textView.setText(mTextviewArray[index]);  
       
        return view;  
    }

	@Override
	public void addEvent() {
		
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back sends the user to the home screen instead of finishing, so this activity and its
        // login state stay alive.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ){ 
        	Intent intent= new Intent(Intent.ACTION_MAIN);  
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
            intent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(intent);  
            return true;  
        }  
 
        return super.onKeyDown(keyCode, event);  
    }
    
    
    public void logout(){
    	if(this.getLibApplication().isFirstStart()){
	    	this.getLibApplication().setIsFirstStart(false);
		}
    	// Must be set before calling logout so that the onAccount(false) it triggers takes the
    	// logout branch.
    	isLogOut = true;
		Account account = this.getLibApplication().getAccount();
		mLoginManager.logout(account);
    }
    LoginManagerListener mLoginListener = new LoginManagerListener(){
    	@Override
		public boolean onRequireLoginScan(String url){
			cancelProgressDialog();
			IConstants.IsLogin = false;
			mLoginManager.removeListener(mLoginListener);
    		goLoginActivity("登录已过期,请重新登录");
    		return false;
    	}
    	
        @Override
		public void onAccount(boolean arg0, Account rAccount) {
			cancelProgressDialog();
			// Success stores the account, sets the shared flag and builds the tabs. A failure
			// outside a logout does nothing here; onFail reports errors.
			if(arg0){
				getLibApplication().setAccount(rAccount);
				IConstants.IsLogin = true;
				initTab();
			}else{
				if(isLogOut){
					isLogOut = false;
					IConstants.IsLogin = false;
					mLoginManager.removeListener(mLoginListener);
					// Stores the user name with an empty second value, and the listener is removed
					// before going to the login screen.
					saveLoginUserConfig(getUserName(), "");
					goLoginActivity("账号已退出登录");
				}
			}
		}

    	@Override
		public void onFinish() {
			cancelProgressDialog();
			// If no login succeeded by the end of the attempt, the activity closes after 1200 ms,
			// leaving time for the failure message shown in onFail to be seen.
			if(!IConstants.IsLogin){
				Handler handler = new Handler();
				Runnable run1 = new Runnable(){
					@Override
					public void run() {
						finish();
					}};
				handler.postDelayed(run1, 1200);
			}
		}

    	@Override
		public void onFail(int arg0, String arg1) {
			cancelProgressDialog();
			showErrMsg(arg0, arg1);
			// The flag is cleared so that the onFinish check treats this attempt as unsuccessful
			// and closes the screen.
			IConstants.IsLogin = false;
			showMsg("登录失败!\n"+arg1);
		}};
		
		public void setCurrentTab(int index){
			mTabHost.setCurrentTab(index);
		}
		
		public boolean isForeground(){
			// ClassName comes from the base class and is checked by its isForeground.
			return isForeground(ClassName);
		}
		
		protected BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {    
	        @Override    
	        public void onReceive(Context context, Intent intent) {  
	        	String action = intent.getAction();
	        	// Only reacts while this screen is in the foreground; either a mobile or a Wi-Fi
	        	// connection counts as online.
	        	if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && isForeground(mContext.getClass().getName())){
	        		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		            NetworkInfo mobNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		            NetworkInfo wifiNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		            // The mobile and wifi infos may be null and are both checked.
		            if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
		            	//网络可用
		            	IConstants.isNetWorkConnected = true;
		            	// Updates the shared flag that initView reads, then forwards to
		            	// isNetWorkConnected, which shows a message only when offline.
		            	isNetWorkConnected(true);
		            } else {
		            	//网络不可用
		            	IConstants.isNetWorkConnected = false;
		            	isNetWorkConnected(false);
		            }
	        	}
	          
	        }    
	    };
	    
    @Override
	public void isNetWorkConnected(boolean isConnected) {
    	if(!isConnected){
    		showMsg(R.string.check_network);
    	}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Pairs with the listener and receiver registrations made in initView.
		mLoginManager.removeListener(mLoginListener);
    	this.unregisterReceiver(connectionChangeReceiver);
    }
}
