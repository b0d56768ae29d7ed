/*
 * Gates two BaseBookFragment actions behind Android runtime storage permissions: one for reading
 * and one for writing. Each WithPermissionCheck method runs the fragment's action at once when the
 * permission is already held. Otherwise it either hands the fragment a PermissionRequest for its
 * explanation dialog or asks the system straight away. The fragment must pass its permission
 * result to onRequestPermissionsResult, where request code 0 (read) and 1 (write) route the answer
 * to the matching callbacks.
 */
package com.priviza.rheinwerk_reader.navigation.ui.ebook;

import androidx.annotation.NonNull;

import com.priviza.rheinwerk_reader.navigation.ui.adapter.BaseEbookAdapter;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BaseBookFragmentPermissionsDispatcher {
  /**
   * The read path uses this one-entry array for the check, the rationale test and both request
   * calls, so they all ask about the same permission.
   */
  private static final String[] PERMISSION_ACTONSTORAGEPERMISSIONGRANTED = {"android.permission.READ_EXTERNAL_STORAGE"};

  static <T extends BaseEbookAdapter> void actOnStoragePermissionGrantedWithPermissionCheck(@NonNull BaseBookFragment<T> target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_ACTONSTORAGEPERMISSIONGRANTED)) {
      target.actOnStoragePermissionGranted();
    } else {
      // When a rationale is due, the fragment shows its dialog, and only the request's proceed()
      // sends the system prompt. Otherwise the prompt goes out at once with code 0.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ACTONSTORAGEPERMISSIONGRANTED)) {
        target.showExplainDialogRead(new BaseBookFragmentActOnStoragePermissionGrantedPermissionRequest<>(target));
      } else {
        target.requestPermissions(PERMISSION_ACTONSTORAGEPERMISSIONGRANTED, 0);
      }
    }
  }

  private static final class BaseBookFragmentActOnStoragePermissionGrantedPermissionRequest<T extends BaseEbookAdapter> implements PermissionRequest {
    /**
     * Held weakly so a pending dialog does not keep a destroyed fragment alive; proceed() then
     * finds null and does nothing.
     */
    private final WeakReference<BaseBookFragment<T>> weakTarget;

    private BaseBookFragmentActOnStoragePermissionGrantedPermissionRequest(@NonNull BaseBookFragment<T> target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      BaseBookFragment<T> target = this.weakTarget.get();
      if (target == null) {
        return;
      } else {
        target.requestPermissions(PERMISSION_ACTONSTORAGEPERMISSIONGRANTED, 0);
      }
    }

    /**
     * Declining in the explanation dialog does nothing: no request is sent and no denied callback
     * runs.
     */
    @Override
    public void cancel() {
    }
  }

  private static final String[] PERMISSION_ONNEEDSPERMISSIONWRITE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

  static <T extends BaseEbookAdapter> void onNeedsPermissionWriteWithPermissionCheck(@NonNull BaseBookFragment<T> target) {
    if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_ONNEEDSPERMISSIONWRITE)) {
      target.onNeedsPermissionWrite();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONNEEDSPERMISSIONWRITE)) {
        target.onShowExplainDialogWrite(new BaseBookFragmentOnNeedsPermissionWritePermissionRequest<>(target));
      } else {
        target.requestPermissions(PERMISSION_ONNEEDSPERMISSIONWRITE, 1);
      }
    }
  }

  private static final class BaseBookFragmentOnNeedsPermissionWritePermissionRequest<T extends BaseEbookAdapter> implements PermissionRequest {
    private final WeakReference<BaseBookFragment<T>> weakTarget;

    private BaseBookFragmentOnNeedsPermissionWritePermissionRequest(@NonNull BaseBookFragment<T> target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      BaseBookFragment<T> target = this.weakTarget.get();
      if (target == null) {
        return;
      } else {
        target.requestPermissions(PERMISSION_ONNEEDSPERMISSIONWRITE, 1);
      }
    }

    @Override
    public void cancel() {
    }
  }

  /**
   * The request code picks the path. For 0, a grant runs the read action. A denial runs the
   * never-ask-again callback only when the system would no longer show a rationale, and a plain
   * denial does nothing. For 1, a grant runs the write action and any denial runs
   * onDeniedPermissionWrite.
   */
  static <T extends BaseEbookAdapter> void onRequestPermissionsResult(@NonNull BaseBookFragment<T> target, int requestCode, int[] grantResults) {
    switch(requestCode) {
      case 0:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.actOnStoragePermissionGranted();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ACTONSTORAGEPERMISSIONGRANTED)) {
          target.actOnStoragePermissionNeverAskAgain();
        }
        break;
      case 1:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onNeedsPermissionWrite();
        } else {
          target.onDeniedPermissionWrite();
        }
      default:
    }
  }
}
