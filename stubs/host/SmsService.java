package host;

import android.os.Binder;
import android.os.IBinder;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's telephony SMS service ("isms"), which these machines lack; not part of
 * the app. Without it SmsManager.divideMessage throws "Sms is not supported". It answers what
 * SmsManager asks of the service: the preferred subscription, the phone's default one.
 * Robolectric's ShadowSmsManager records what is then sent.
 */
public final class SmsService {

	private SmsService() {
	}

	public static void install() {
		ShadowServiceManager.addBinderService("isms", ISms.class,
				ReflectionHelpers.createDelegatingProxy(ISms.class, new Object() {
					public int getPreferredSmsSubscription() {
						return SubscriptionManager.getDefaultSubscriptionId();
					}

					public IBinder asBinder() {
						return new Binder();
					}
				}));
	}
}
