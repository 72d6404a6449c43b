/*
 * Packs an API callback and its result into a Runnable that, when run, calls one of thirty static
 * handlers chosen by the variant fixed at construction. The variant decides both the callback
 * class to cast to and how payload is read. Payload is a JSONArray for some accountant list
 * results, a JSONObject for chat and device-list successes, a DeviceItem for a device deletion,
 * and a String for error texts and messages.
 */
package com.pelritia.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable that hands a payload (String, JSONArray or JSONObject) to a result
 * handler of an API callback, chosen by {@code variant}.
 */
public final class CallbackDispatchRunnable implements Runnable {

    /**
     * Typed as the ApiCallback interface. Each branch downcasts it to a concrete callback class,
     * which throws ClassCastException if callback and variant do not match.
     */
    public final ApiClient.ApiCallback callback;
    /**
     * Its runtime type must suit the branch: JSONArray for variants 0, 4 and 5, and JSONObject for
     * 12, 14, 15, 16, 19 and 20. It must be a DevicesFragment.DeviceItem for 25 and a String for
     * every other variant. A null payload passes any of these casts.
     */
    public final Object   payload;
    public final int                variant;

    public CallbackDispatchRunnable(ApiClient.ApiCallback cb, Object payload, int variant) {
        this.callback  = cb;
        this.payload  = payload;
        this.variant    = variant;
    }

    @Override public final void run() {
        switch (variant) {
            case  0: AccountantExpensesFragment$1.dispatchSuccess((AccountantExpensesFragment$1) callback,      (JSONArray) payload); break;
            case  1: AccountantExpensesFragment$2.dispatchError((AccountantExpensesFragment$2) callback, (String) payload);      break;
            case  2: AccountantExpensesFragment$3.dispatchError((AccountantExpensesFragment$3) callback,         (String) payload); break;
            case  3: AccountantExpensesFragment$4.dispatchError((AccountantExpensesFragment$4) callback,        (String) payload); break;
            case  4: AccountantFeesFragment$1$1.showPendingOnError((AccountantFeesFragment$1$1) callback,              (JSONArray) payload); break;
            case  5: AccountantIncomeFragment$1.dispatchSuccess((AccountantIncomeFragment$1) callback,                  (JSONArray) payload); break;
            case  6: AccountantIncomeFragment$2.dispatchError((AccountantIncomeFragment$2) callback,                      (String) payload);     break;
            case  7: AccountantIncomeFragment$3.dispatchError((AccountantIncomeFragment$3) callback,                       (String) payload);     break;
            case  8: AccountantIncomeFragment$4.dispatchError((AccountantIncomeFragment$4) callback,                  (String) payload);     break;
            case  9: ActivateFragment$1.handleError((ActivateFragment$1) callback,                  (String) payload);     break;
            case 10: ActivateFragment$2.handleError((ActivateFragment$2) callback,                   (String) payload);     break;
            case 11: AttendanceFragment$4.callOnError((AttendanceFragment$4) callback,                (String) payload);     break;
            // Variants 12 and 13 share the callback class ChatConversationsFragment$2 and differ
            // only in routing to its success or its error handler. Variants 25 and 26 do the same
            // for DeleteDeviceCallback.
            case 12: ChatConversationsFragment$2.showLoadSuccess((ChatConversationsFragment$2) callback,         (JSONObject) payload); break;
            case 13: ChatConversationsFragment$2.showLoadError((ChatConversationsFragment$2) callback,            (String) payload);   break;
            case 14: ChatConversationsFragment$3.showStudentsSuccess((ChatConversationsFragment$3) callback,          (JSONObject) payload); break;
            case 15: ChatConversationsFragment$8.showStartSuccess((ChatConversationsFragment$8) callback,    (JSONObject) payload); break;
            case 16: ChatThreadFragment$2.bridgeSuccess((ChatThreadFragment$2) callback,                     (JSONObject) payload); break;
            case 17: ChatThreadFragment$3.bridgeSuccessText((ChatThreadFragment$3) callback,                            (String) payload);   break;
            case 18: ChatThreadFragment$4.bridgeErrorText((ChatThreadFragment$4) callback,                  (String) payload); break;
            case 19: ChatThreadFragment$6.bridgeSuccessObject((ChatThreadFragment$6) callback,                        (JSONObject) payload); break;
            case 20: LoadDevicesCallback.runSuccessHandler((LoadDevicesCallback) callback, (JSONObject) payload); break;
            case 21: AddDeviceCallback.showAddError((AddDeviceCallback) callback,            (String) payload); break;
            case 22: UpdateDeviceCallback.showUpdateError((UpdateDeviceCallback) callback,         (String) payload); break;
            case 23: SendCommandCallback.showCommandError((SendCommandCallback) callback,       (String) payload); break;
            case 24: DeviceLogsCallback.showLogsError((DeviceLogsCallback) callback,          (String) payload); break;
            case 25: DeleteDeviceCallback.showDeleteSuccess((DeleteDeviceCallback) callback,       (DevicesFragment.DeviceItem) payload); break;
            case 26: DeleteDeviceCallback.showDeleteError((DeleteDeviceCallback) callback,         (String) payload); break;
            case 27: FeePaymentFragment$3.dispatchMessage((FeePaymentFragment$3) callback,               (String) payload); break;
            case 28: FeePaymentFragment$4.dispatchMessage((FeePaymentFragment$4) callback,          (String) payload); break;
            // Any variant above 28 or below 0 lands here and is handled as the
            // FeePaymentFragment$5 message case.
            default: FeePaymentFragment$5.dispatchMessage((FeePaymentFragment$5) callback,              (String) payload); break;
        }
    }
}
