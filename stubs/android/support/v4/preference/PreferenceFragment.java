// Stand-in for the unofficial support-v4 PreferenceFragment backport (android.support.v4.preference,
// not part of the support library): a support Fragment that inflates preference XML through
// android.preference.PreferenceManager and shows it in a ListView. The manager's members that the
// SDK hides (its Activity constructor, inflateFromResource, getPreferenceScreen, setPreferences,
// the tree-click listener, dispatchActivityDestroy) are reached by reflection.
package android.support.v4.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class PreferenceFragment extends Fragment {
	/** First request code the manager gives preferences that start activities. */
	private static final int FIRST_REQUEST_CODE = 1000;

	private PreferenceManager preferenceManager = null;
	private ListView list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
			constructor.setAccessible(true);
			preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Clicks anywhere in the tree, sub-screens included, reach onPreferenceTreeClick.
		Class<?> listenerType = innerClass("OnPreferenceTreeClickListener");
		Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("onPreferenceTreeClick")) {
					return onPreferenceTreeClick((PreferenceScreen) args[0], (Preference) args[1]);
				}
				return method.invoke(PreferenceFragment.this, args);
			}
		});
		callManager("setOnPreferenceTreeClickListener", new Class<?>[] { listenerType }, listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		list.setId(android.R.id.list);
		bindPreferences();
		return list;
	}

	@Override
	public void onDestroyView() {
		list = null;
		super.onDestroyView();
	}

	/** Closes dialogs the preferences still show. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		callManager("dispatchActivityDestroy", new Class<?>[0]);
	}

	public PreferenceManager getPreferenceManager() {
		return preferenceManager;
	}

	/** Adds the preferences of an XML resource to the screen, creating the screen if needed. */
	public void addPreferencesFromResource(int preferencesResId) {
		PreferenceScreen current = (PreferenceScreen) callManager("getPreferenceScreen", new Class<?>[0]);
		PreferenceScreen screen = (PreferenceScreen) callManager("inflateFromResource",
				new Class<?>[] { Context.class, int.class, PreferenceScreen.class }, getActivity(), preferencesResId, current);
		if ((Boolean) callManager("setPreferences", new Class<?>[] { PreferenceScreen.class }, screen) && screen != null) {
			bindPreferences();
		}
	}

	public Preference findPreference(CharSequence key) {
		return preferenceManager == null ? null : preferenceManager.findPreference(key);
	}

	/** Called when a preference in the tree is clicked; true when the click was handled. */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return false;
	}

	private void bindPreferences() {
		PreferenceScreen screen = (PreferenceScreen) callManager("getPreferenceScreen", new Class<?>[0]);
		if (screen != null && list != null) {
			screen.bind(list);
		}
	}

	private static Class<?> innerClass(String name) {
		for (Class<?> type : PreferenceManager.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals(name)) {
				return type;
			}
		}
		throw new IllegalStateException("PreferenceManager." + name + " not found");
	}

	private Object callManager(String name, Class<?>[] types, Object... args) {
		try {
			Method method = PreferenceManager.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(preferenceManager, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
