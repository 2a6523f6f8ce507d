/*
 * Application object that builds shared services lazily and prepares files and state at process
 * start. onCreate saves the default language, creates the icon, temp and chat directories, copies
 * the bundled default icons from assets, registers the gesture lock watcher, and then initialises
 * the app language. The lifecycle callbacks keep a running count of started activities. When that
 * count rises from zero for a logged-in user with the gesture lock turned on, the lock screen is
 * opened. Activities also report their foreground state through setIsRunningForeground, and
 * isRunningForeground reads it back.
 */
package com.selravan.kids.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.util.SimpleArrayMap;

import com.android.volley.RequestQueue;
import com.android.volley.http.HttpClient;
import com.android.volley.socket.SocketClient;
import com.selravan.kids.activities.GestureLockLoginActivity_;
import com.selravan.kids.activities.RMainActivity_;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.networknew.NetworkClient;

import common.utils.BufferedSharedPreferences;
import common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyApplication extends MultiDexApplication {
    private RequestQueue httpRequestQueue;
    private RequestQueue socketRequestQueue;
    /**
     * Cache of preference wrappers by file name, so each name maps to one
     * BufferedSharedPreferences instance until removeSp drops it.
     */
    private SimpleArrayMap<String, BufferedSharedPreferences> spMap = new SimpleArrayMap<>();
    /**
     * Number of started minus stopped activities, not counting those that GestureLockFilter
     * excludes. Zero means no counted activity is visible.
     */
    private int mActivityCount = 0;
    /**
     * Foreground flag per activity class, set by setIsRunningForeground and read by
     * isRunningForeground.
     */
    private SimpleArrayMap<Class, Boolean> activityInfos = new SimpleArrayMap<>();
	private AppDefault appDefault;

    /**
     * Creates the HTTP queue on first use and returns the same queue on later calls.
     */
    public RequestQueue getHttpRequestQueue() {
        if (httpRequestQueue == null) {
            httpRequestQueue = HttpClient.newRequestQueue(this);
        }
        return httpRequestQueue;
    }

    public RequestQueue getSocketRequestQueue() {
        if (socketRequestQueue == null) {
            socketRequestQueue = SocketClient.newRequestQueue(this);
        }
        return socketRequestQueue;
    }

    /**
     * Returns the cached wrapper for name, or wraps the private preferences of that name and
     * caches the wrapper for later calls.
     */
    public BufferedSharedPreferences getSp(String name) {
        BufferedSharedPreferences sp = spMap.get(name);
        if (sp == null) {
            sp = new BufferedSharedPreferences(getSharedPreferences(name, MODE_PRIVATE));
            spMap.put(name, sp);
        }
        return sp;
    }

    /**
     * After removal, the next getSp call for this name builds a new wrapper.
     */
    public void removeSp(String name) {
        spMap.remove(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
		// The static instance is set before anything else, so getInstance returns null only before
		// onCreate runs.
		mInstance = this;
		appDefault = new AppDefault();
		//首次保存默认语言
		appDefault.saveDefaultLanguage(this);

		createBaseDir();
		// Copying comes after createBaseDir, which presumably creates the folders the default icon
		// files are written into.
		copyFile();
		setGestureLock();
		//初始化语言变量
		appDefault.initAPPLanguage(getApplicationContext());
    }

    private void startGestureLockActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getApplicationContext(), GestureLockLoginActivity_.class);
        startActivity(intent);
    }

    private void setGestureLock() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Filtered activities are skipped in both callbacks, so they never change the
                // count.
                if (GestureLockFilter.doFilter(activity)) {
                    return;
                }
                // A count of zero means the app is coming back from having no counted activity
                // started. The lock opens only then, only for a logged-in user with the lock on,
                // and never over RMainActivity_.
                if (mActivityCount == 0 && appDefault.getUserid() != null && new UserDefault(appDefault.getUserid()).isOpenGestureLock()
                        && !(activity instanceof RMainActivity_)) {
                    startGestureLockActivity();
                } else if (mActivityCount == 0 && appDefault.getUserid() != null && new UserDefault(appDefault.getUserid()).isOpenGestureLock()) {
                    boolean aBoolean = activity instanceof RMainActivity_;
                }
                // The count is raised after the check, so the first activity started sees zero.
                mActivityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (GestureLockFilter.doFilter(activity)) {
                    return;
                }
                // Decrementing on stop means that switching between two activities never returns
                // the count to zero, because the next one starts before the previous one stops.
                mActivityCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

	private static MyApplication mInstance;

	/**
	 * Returns the instance stored in onCreate.
	 */
	public static MyApplication getInstance() {
		return mInstance;
	}

	private NetworkClient networkClient;

	/**
	 * Creates the network client on first call and reuses it afterwards.
	 */
	public NetworkClient getNetworkClient() {
		if (networkClient == null) {
			networkClient = new NetworkClient(this);
		}
		return networkClient;
	}

	/**
	 * Creates each directory, and any missing parents, only when it does not already exist.
	 */
	private void createBaseDir() {
        File dir = new File(Constants.ICON_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(Constants.TEMP_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(Constants.CHAT_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Copies each bundled default icon from assets to its path from AppDefault, skipping files
     * that already exist, so restarts do not rewrite them. Each file has its own try block, so an
     * IOException on one file is printed and the next file is still tried.
     */
    private void copyFile() {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File file = new File(AppDefault.getDefaultIconPath(this));
            if (!file.exists()) {
                is = getAssets().open("default_icon.png");
                fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream variables are shared by every block below, so each finally closes
            // whatever the block opened before the next block reuses them.
            IOUtils.close(is);
            IOUtils.close(fos);
        }
		try {
			File file = new File(AppDefault.getGirlIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_girl.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}
		try {
			File file = new File(AppDefault.getBoyIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_boy.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		try {
			File file = new File(AppDefault.getDefaultIconPathOldMan(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_old.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		try {
			File file = new File(AppDefault.getGirlIconPathOldMan(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_girl_old.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		try {
			File file = new File(AppDefault.getBoyIconPathOldMan(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_boy_old.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		// The pet images are copied after the person images, using the same skip-if-present rule.
		copyPetHeader();

    }

	/**
	 * Copies the bundled pet and object icons in the same way as copyFile, with one independent
	 * try block per file and no overwrite of existing files.
	 */
	void copyPetHeader() {
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			File file = new File(AppDefault.getcatIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_cat.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}
		try {
			File file = new File(AppDefault.getdogIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_dog.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		try {
			File file = new File(AppDefault.getbirdIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_bird.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		try {
			File file = new File(AppDefault.getalpacaIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_alpaca.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		try {
			File file = new File(AppDefault.getnormalIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_normal.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		try {
			File file = new File(AppDefault.getpigIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_pig.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		try {
			File file = new File(AppDefault.getrabbitIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_rabbit.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}

		try {
			File file = new File(AppDefault.getarticleIconPath(this));
			if (!file.exists()) {
				is = getAssets().open("default_icon_articlei.png");
				fos = new FileOutputStream(file);
				IOUtils.in2out(is, fos);
				IOUtils.close(fos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(is);
			IOUtils.close(fos);
		}
	}

    /**
     * Records whether the given activity class is in the foreground, replacing any earlier flag
     * for that class.
     */
    public void setIsRunningForeground(Class activityCls, boolean isRunning) {
        activityInfos.put(activityCls, isRunning);
    }

    /**
     * Returns true as soon as any class is flagged true. An empty map, or one with every flag
     * false, returns false.
     */
    public boolean isRunningForeground() {
        int count = activityInfos.size();
        boolean isRunning = false;
        for (int i = 0; i < count; i++) {
            isRunning = activityInfos.valueAt(i);
            if (isRunning) {
                break;
            }
        }
        return isRunning;
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
