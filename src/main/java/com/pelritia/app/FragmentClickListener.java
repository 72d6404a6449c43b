/*
 * Single click listener used by many fragments and list adapters. A caller supplies a selector
 * plus two untyped objects. onClick casts target and argument to the types the chosen static
 * handler expects and passes them together with the clicked view. The selector alone decides the
 * casts, so a selector whose types do not match the stored objects compiles but fails with
 * ClassCastException only at click time. Null objects pass through the casts unchanged.
 */
package com.pelritia.app;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class FragmentClickListener implements
View.OnClickListener
{
    /**
     * Values 0 to 28 each name one handler; 29 and every other value reach
     * SuperAdminUsersFragment.onUserClick in default.
     */
    private final int selector;
    /**
     * The per-click data: most often a list item or a String, but for some selectors a TextView,
     * EditText, Dialog, LinearLayout or JSONObject.
     */
    private final Object argument;
    /**
     * Usually the fragment or adapter that owns the handler; for selector 14 it is an EditText
     * instead.
     */
    private final Object target;

    /**
     * Takes the selector first, then target, then argument. Both objects are typed Object, so
     * swapping them at a call site compiles and fails only when the view is clicked.
     */
    public FragmentClickListener(
        final int selector,
        final Object target,
        final Object argument
    )
    {
        super();
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }
    @Override
    public final void onClick(
        final View view
    )
    {
        // Cases 0 to 13 pair an owner with one item from its list, such as a device, fee, library
        // issue, notice, parent, ID card, route, student transport entry, trip or transport issue.
        switch (this.selector) {
            case 0: {
                DevicesFragment.
                    onDeviceClick(
                        (DevicesFragment)
                            this.target,
                        (DevicesFragment.DeviceItem)
                            this.argument,
                        view
                    );
                break;
            }
            case 1: {
                // Selectors 1, 2, 3 and 8 to 13 target an adapter instance rather than its
                // fragment, so the caller must store the adapter itself as target.
                FeesFragment.FeeAdapter.onFeeClick(
                    (FeesFragment.FeeAdapter)
                        this.target,
                    (FeesFragment.FeeItem) this.argument,
                    view
                );
                break;
            }
            case 2: {
                LibraryFragment.IssueAdapter.onIssueClick(
                    (LibraryFragment.IssueAdapter)
                        this.target,
                    (LibraryFragment.IssueItem)
                        this.argument,
                    view
                );
                break;
            }
            case 3: {
                ParentNoticesFragment.NoticeAdapter.onNoticeClick(
                    (ParentNoticesFragment.NoticeAdapter)
                        this.target,
                    (ParentNoticesFragment.NoticeItem)
                        this.argument,
                    view
                );
                break;
            }
            case 4: {
                // Selectors 4 and 5 both carry a ParentItem, but 4 expects the ParentsFragment and
                // 5 its ParentAdapter, so they are not interchangeable.
                ParentsFragment.onParentClick(
                    (ParentsFragment)
                        this.target,
                    (ParentsFragment.ParentItem)
                        this.argument,
                    view
                );
                break;
            }
            case 5: {
                ParentsFragment.
                    ParentAdapter.onParentItemClick(
                        (ParentsFragment.ParentAdapter)
                            this.target,
                        (ParentsFragment.ParentItem)
                            this.argument,
                        view
                    );
                break;
            }
            case 6: {
                StaffIdCardFragment.onStaffCardClick(
                    (StaffIdCardFragment)
                        this.target,
                    (StaffIdCardFragment.Staff)this.argument,
                    view
                );
                break;
            }
            case 7: {
                StudentIdCardFragment.onStudentCardClick(
                    (StudentIdCardFragment)this.target,
                    (StudentIdCardFragment.Student)
                        this.argument,
                    view
                );
                break;
            }
            case 8: {
                StudentNoticesFragment.
                    NoticeAdapter.onNoticeClick(
                        (StudentNoticesFragment.NoticeAdapter)
                            this.target,
                        (StudentNoticesFragment.NoticeItem)
                            this.argument,
                        view
                    );
                break;
            }
            case 9: {
                TeacherNoticesFragment.NoticeAdapter.onNoticeClick(
                    (TeacherNoticesFragment.NoticeAdapter)
                        this.target,
                    (TeacherNoticesFragment.NoticeItem)
                        this.argument,
                    view
                );
                break;
            }
            case 10: {
                TransportFragment.RouteAdapter.onRouteClick(
                    (TransportFragment.RouteAdapter)this.target,
                    (TransportFragment.RouteItem)this.argument,
                    view
                );
                break;
            }
            case 11: {
                TransportFragment.StudentAdapter.onStudentClick(
                    (TransportFragment.StudentAdapter)
                        this.target,
                    (TransportFragment.StudentTransportItem)
                        this.argument,
                    view
                );
                break;
            }
            case 12: {
                TransportFragment.TripAdapter.onTripClick(
                    (TransportFragment.TripAdapter)this.target,
                    (TransportFragment.TripItem)this.argument,
                    view
                );
                break;
            }
            case 13: {
                TransportIssuesFragment.IssueAdapter.onIssueClick(
                        (TransportIssuesFragment.IssueAdapter)
                            this.target,
                        (TransportIssuesFragment.IssueItem)
                            this.argument,
                         view
                );
                break;
            }
            case 14: {
                // Selector 14 passes no fragment: target must be the EditText and argument a
                // TextView.
                ActivateFragment
                    .onActivateClick(
                        (EditText) this.target,
                        (TextView) this.argument,
                        view
                    );
                break;
            }
            case 15: {
                // Targets DevicesFragment like selector 0, but the argument is a String rather
                // than a DeviceItem.
                DevicesFragment.onDeviceIdClick(
                    (DevicesFragment)
                        this.target,
                    (String)this.argument,
                    view
                );
                break;
            }
            case 16: {
                // Selectors 15 to 18, 20, 22, 25 and 28 all carry a String argument alongside
                // their fragment.
                FeesFragment.onFeeFilterClick(
                    (FeesFragment)this.target,
                    (String)this.argument,
                    view
                );
                break;
            }
            case 17: {
                LibraryFragment.onLibraryActionClick(
                    (LibraryFragment)this.target,
                    (String)this.argument,
                    view
                );
                break;
            }
            case 18: {
                LiveClassesListFragment.
                    onJoinClassClick(
                        (LiveClassesListFragment)
                            this.target,
                        (String)this.argument,
                        view
                    );
                break;
            }
            case 19: {
                // Selector 19 expects a TextView as argument, not a String.
                LoginFragment.
                    onLoginClick(
                        (LoginFragment)this.target,
                        (TextView)this.argument,
                        view
                    );
                break;
            }
            case 20: {
                // Selectors 20 and 21 both target ParentFeesFragment; 20 carries a String, while
                // 21 carries the Dialog that was shown.
                ParentFeesFragment.onPayFeeClick(
                    (ParentFeesFragment)
                        this.target,
                    (String)this.argument,
                    view
                );
                break;
            }
            case 21: {
                ParentFeesFragment.onFeeDialogConfirmClick(
                    (ParentFeesFragment)
                        this.target,
                    (Dialog)this.argument,
                    view
                );
                break;
            }
            case 22: {
                ParentHomeworkFragment.onHomeworkClick(
                    (ParentHomeworkFragment)
                        this.target,
                    (String)this.argument,
                    view
                );
                break;
            }
            case 23: {
                QrAttendanceFragment.onSubmitCodeClick(
                    (QrAttendanceFragment)
                        this.target,
                    (EditText)this.argument,
                    view
                );
                break;
            }
            case 24: {
                // Selectors 24 and 28 both call a method named onSchoolClick, but in different
                // fragments, one taking a JSONObject and the other a String.
                SuperAdminDashboardFragment.
                    onSchoolClick(
                        (SuperAdminDashboardFragment)
                            this.target,
                        (JSONObject)this.argument,
                        view
                    );
                break;
            }
            case 25: {
                SuperAdminDemoRequestsFragment.onDemoRequestClick(
                    (SuperAdminDemoRequestsFragment)
                        this.target,
                    (String)this.argument,
                    view
                );break;
            }
            case 26: {
                // Selectors 26 and 27 share SuperAdminInvoicesFragment; 26 passes a JSONObject and
                // 27 a LinearLayout.
                SuperAdminInvoicesFragment.
                    onInvoiceClick(
                        (SuperAdminInvoicesFragment)
                            this.target,
                        (JSONObject)this.argument,
                        view
                    );
                break;
            }
            case 27: {
                SuperAdminInvoicesFragment.
                    onInvoiceFormClick(
                        (SuperAdminInvoicesFragment)
                            this.target,
                        (LinearLayout)this.argument,
                        view
                    );
                break;
            }
            case 28: {
                SuperAdminSchoolsFragment.
                    onSchoolClick(
                        (SuperAdminSchoolsFragment)
                            this.target,
                        (String)this.argument,
                        view
                    );
                break;
            }

            // Reached for selector 29 and for any unknown value. An unknown selector then fails
            // the SuperAdminUsersFragment cast unless the stored objects happen to match its
            // types.
            default: {
                SuperAdminUsersFragment.
                    onUserClick(
                        (SuperAdminUsersFragment)
                            this.target,
                        (JSONObject)this.argument,
                        view
                    );
                break;
            }
        }
    }
}
