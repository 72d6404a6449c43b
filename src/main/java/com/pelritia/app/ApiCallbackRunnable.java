/*
 * Packs an HTTP status code and a payload into a Runnable that, when run, calls one of eleven
 * static result handlers on super-admin callbacks and fragments, picked by variant. Either
 * constructor fixes target, code, payload and variant once. run() then casts target and payload to
 * the types its branch expects: a String for error reports and a JSONObject for results.
 */
package com.pelritia.app;

import org.json.JSONObject;

/**
 * Runnable that hands a status code and payload to a result handler of one of the
 * super-admin API callbacks, chosen by {@code variant}.
 */
public final class ApiCallbackRunnable implements Runnable {

    public final Object target;
    public final int            code;
    public final Object payload;
    public final int                          variant;

    public ApiCallbackRunnable(ApiClient.ApiCallback callback, int code, Object payload, int variant) {
        this.variant  = variant;
        this.target   = callback;
        this.code     = code;
        this.payload  = payload;
    }

    /**
     * Accepts a target of any type, such as the fragment the default branch expects, which need
     * not be an ApiCallback. Here variant comes before payload in the parameter list.
     */
    public ApiCallbackRunnable(Object target, int code, int variant, Object payload) {
        this.variant  = variant;
        this.target   = target;
        this.payload  = payload;
        this.code     = code;
    }

    @Override public final void run() {
        switch (variant) {
            // payload must be a String in variants 0, 5, 6 and 9 and the default branch, and a
            // JSONObject in variants 1 to 4, 7 and 8. A mismatch throws ClassCastException at run
            // time.
            case 0: SuperAdminFeeGstConfigFragment$1.reportSchoolsHttpError((SuperAdminFeeGstConfigFragment$1) target, code, (String) payload); break;
            case 1: SuperAdminInvoicesFragment$4.dispatchCreateResult((SuperAdminInvoicesFragment$4) target, code, (JSONObject) payload); break;
            case 2: SuperAdminInvoicesFragment$6.dispatchSendResult((SuperAdminInvoicesFragment$6) target, code, (JSONObject) payload); break;
            case 3: SuperAdminInvoicesFragment$7.dispatchMarkPaidResult((SuperAdminInvoicesFragment$7) target, code, (JSONObject) payload); break;
            case 4: SuperAdminInvoicesFragment$8.dispatchDeleteResult((SuperAdminInvoicesFragment$8) target, code, (JSONObject) payload); break;
            case 5: SuperAdminRolePermissionsFragment$1.reportRolesHttpError((SuperAdminRolePermissionsFragment$1) target, code, (String) payload); break;
            case 6: SuperAdminRolePermissionsFragment$1$1.reportHttpError((SuperAdminRolePermissionsFragment$1$1) target, code, (String) payload); break;
            // Cases 7 and 8 pass the payload before the code, following those handlers' parameter
            // order. The default branch puts the code first and the fragment second.
            case 7: SuperAdminSchoolDetailFragment$2.runSuccess((SuperAdminSchoolDetailFragment$2) target, (JSONObject) payload, code); break;
            case 8: SuperAdminSchoolDetailFragment$8.runSuccess((SuperAdminSchoolDetailFragment$8) target, (JSONObject) payload, code); break;
            case 9: SuperAdminSchoolDetailFragment$9.runError((SuperAdminSchoolDetailFragment$9) target, code, (String) payload); break;
            default: SuperAdminSchoolDetailFragment.invokeLoadLogo(code, (SuperAdminSchoolDetailFragment) target, (String) payload); break;
        }
    }
}
