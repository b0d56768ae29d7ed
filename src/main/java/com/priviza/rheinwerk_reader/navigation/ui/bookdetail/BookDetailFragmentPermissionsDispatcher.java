/*
 * Guards two fragment actions behind runtime storage permissions: read storage before
 * actOnExternalStorageGranted and write storage before onNeedsPermissionWrite. If the permission
 * is already held the action runs at once. Otherwise, when a rationale may be shown, the fragment
 * gets a request object whose proceed asks for it; else the permission is requested directly. The
 * system result comes back through onRequestPermissionsResult, which uses the request code to pick
 * the action and runs it only when the grant results verify.
 */
package com.priviza.rheinwerk_reader.navigation.ui.bookdetail;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BookDetailFragmentPermissionsDispatcher {
  /**
   * Request codes must differ so the result switch can tell the two flows apart.
   */
  private static final int REQUEST_ACTONEXTERNALSTORAGEGRANTED = 2;

  private static final String[] PERMISSION_ACTONEXTERNALSTORAGEGRANTED = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

  private static final int REQUEST_ONNEEDSPERMISSIONWRITE = 3;

  private static final String[] PERMISSION_ONNEEDSPERMISSIONWRITE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  static void actOnExternalStorageGrantedWithPermissionCheck(@NonNull BookDetailFragment target) {
    // requireActivity throws if the fragment is not attached to an activity.
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_ACTONEXTERNALSTORAGEGRANTED)) {
      target.actOnExternalStorageGranted();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ACTONEXTERNALSTORAGEGRANTED)) {
        target.onShowRequestPermissionDialog(new BookDetailFragmentActOnExternalStorageGrantedPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_ACTONEXTERNALSTORAGEGRANTED, REQUEST_ACTONEXTERNALSTORAGEGRANTED);
      }
    }
  }

  static void onNeedsPermissionWriteWithPermissionCheck(@NonNull BookDetailFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_ONNEEDSPERMISSIONWRITE)) {
      target.onNeedsPermissionWrite();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONNEEDSPERMISSIONWRITE)) {
        target.onShowRationaleWrite(new BookDetailFragmentOnNeedsPermissionWritePermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_ONNEEDSPERMISSIONWRITE, REQUEST_ONNEEDSPERMISSIONWRITE);
      }
    }
  }

  /**
   * Unknown codes and denied results are ignored, so a denial leaves the user without feedback
   * from this class.
   */
  static void onRequestPermissionsResult(@NonNull BookDetailFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ACTONEXTERNALSTORAGEGRANTED:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.actOnExternalStorageGranted();
      }
      break;
      case REQUEST_ONNEEDSPERMISSIONWRITE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.onNeedsPermissionWrite();
      }
      break;
      default:
      break;
    }
  }

  private static final class BookDetailFragmentActOnExternalStorageGrantedPermissionRequest implements PermissionRequest {
    /**
     * A weak reference keeps a pending request from holding the fragment alive; proceed does
     * nothing once it is collected.
     */
    private final WeakReference<BookDetailFragment> weakTarget;

    private BookDetailFragmentActOnExternalStorageGrantedPermissionRequest(@NonNull BookDetailFragment target) {
      this.weakTarget = new WeakReference<BookDetailFragment>(target);
    }

    @Override
    public void proceed() {
      BookDetailFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_ACTONEXTERNALSTORAGEGRANTED, REQUEST_ACTONEXTERNALSTORAGEGRANTED);
    }

    /**
     * Cancelling drops the request without calling back into the fragment.
     */
    @Override
    public void cancel() {
    }
  }

  private static final class BookDetailFragmentOnNeedsPermissionWritePermissionRequest implements PermissionRequest {
    private final WeakReference<BookDetailFragment> weakTarget;

    private BookDetailFragmentOnNeedsPermissionWritePermissionRequest(@NonNull BookDetailFragment target) {
      this.weakTarget = new WeakReference<BookDetailFragment>(target);
    }

    @Override
    public void proceed() {
      BookDetailFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_ONNEEDSPERMISSIONWRITE, REQUEST_ONNEEDSPERMISSIONWRITE);
    }

    @Override
    public void cancel() {
    }
  }
}
