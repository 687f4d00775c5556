/*
 * Drives the sign-in screen: it validates the typed email and password, stores them as the
 * application's current user and asks the entrance controller to log in. The controller is
 * obtained in onServiceConnected, so login and password reset only go ahead after
 * isServiceConnected passes. On a valid login the flow either opens the main screen directly or
 * first uploads user data when the application reports its old database is not yet uploaded. Login
 * failures wipe the stored user data, and one lazily created progress dialog is shown while
 * requests run.
 */
package ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import services.controllers.AController;
import services.controllers.EntranceController;
import services.objects.response.ResponseLogin;
import services.objects.response.ResponseResetPassword;
import services.objects.response.ResponseUploadUserData;
import services.utils.SilknServerError;

import ui.dialog.ForgotPasswordDialog;
import ui.dialog.SilknDialog;

import utils.Utils;
import utils.global.SilknApplication;
import utils.global.User;

public class LoginActivity extends BaseActivity {

	private EditText mEtEmail, mEtPassword;
	private TextView mTvForgotPassword;
	private Button mBtnLogin, mBtnSignUp;
	/**
	 * Set only in onServiceConnected; it stays null until the service binds, and an exception
	 * there also leaves it null.
	 */
	private EntranceController mEntranceController;
	/**
	 * Created on the first show and reused for later shows and dismissals.
	 */
	private SilknDialog mSilknDialog;

	@Override
	protected void initActionbar() {
	}

	@Override
	protected void initScreen() {
		setContentView(R.layout.login_layout);

		initReference();
		setListeners();
	}

	private void initReference() {
		mEtEmail = (EditText) findViewById(R.id.et_login_email);
		mEtPassword = (EditText) findViewById(R.id.et_login_password);
		mTvForgotPassword = (TextView) findViewById(R.id.tv_login_forgotPassword);
		mBtnLogin = (Button) findViewById(R.id.btn_login_done);
		mBtnSignUp = (Button) findViewById(R.id.btn_login_goToSignup);
	}

	private void setListeners() {

		mBtnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog goes up before validation so the check and the request share
				// one indicator; it is hidden again if validation or the service check fails.
				setProgressDialog(true);
				// Resets both fields' backgrounds so error marks from an earlier attempt
				// disappear; isFormValid then marks only the fields that are still wrong.
				setDefaultViewsColor();
				if (isFormValid() && isServiceConnected())
					doOnLoginRequest();
				else
					setProgressDialog(false);

			}
		});

		mTvForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doOnForgotPassword();
			}
		});

		mBtnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doOnSignupClick();
			}
		});
	}

	/**
	 * Clears any stored user before opening sign-up and empties both fields, so this screen shows
	 * a blank form when the user comes back.
	 */
	private void doOnSignupClick() {
		SilknApplication.getInstance().wipeUserData();
		startActivity(new Intent(this, SignupActivity.class));
		mEtEmail.setText("");
		mEtPassword.setText("");
	}

	/**
	 * An invalid email leaves the forgot-password dialog open and shows an error dialog over it; a
	 * valid one closes it and, only when the service is connected, sends the reset request.
	 */
	private void doOnForgotPassword() {

		new ForgotPasswordDialog(this).setOnPositiveButtonClick(
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof ForgotPasswordDialog) {
							String email = ((ForgotPasswordDialog) dialog)
									.getEmailValue();
							if (Utils.isValidEmail(email)) {
								dialog.dismiss();
								if (isServiceConnected()) {
									setProgressDialog(true);
									resetPassword(email);
								}
							} else {
								new SilknDialog(LoginActivity.this)
										.setMessage(R.string.invalid_email)
										.setNegativeButton(R.string.ok, null)
										.show();
							}
						}
					}
				}).show();

	}

	private void setDefaultViewsColor() {
		mEtEmail.setBackgroundResource(R.drawable.silkn_button_selector_female);
		mEtPassword
				.setBackgroundResource(R.drawable.silkn_button_selector_female);
	}

	/**
	 * Checks both fields without stopping at the first failure, so an empty password plus a
	 * malformed email marks both fields and returns false.
	 */
	private boolean isFormValid() {
		boolean isVaild = true;

		String password = mEtPassword.getText().toString();
		String email = mEtEmail.getText().toString();

		if (password.isEmpty()) {
			mEtPassword.setBackgroundResource(R.drawable.edit_text_error);
			isVaild = false;
		}

		if ((email.isEmpty()) || (!Utils.isValidEmail(email))) {
			mEtEmail.setBackgroundResource(R.drawable.edit_text_error);
			isVaild = false;
		}

		return isVaild;
	}
	@SuppressWarnings("unused")
	private boolean isEmailValid() {
		boolean isVaild = true;
		String email = mEtEmail.getText().toString();

		if ((email.isEmpty()) || (!Utils.isValidEmail(email))) {
			mEtEmail.setBackgroundResource(R.drawable.edit_text_error);
			isVaild = false;
		}

		return isVaild;
	}

	@Override
	protected boolean isActionBarButtonEnable() {
		return false;
	}

	@Override
	protected void doOnHomeLogoClick() {
	}

	@Override
	protected void onServiceConnected() {
		// Controller lookup errors are only logged here.
		try {
			mEntranceController = getService()
					.getController(EntranceController.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetPassword(String email) {
		mEntranceController.resetPassword(email,
				new Response.Listener<ResponseResetPassword>() {

					@Override
					public void onResponse(ResponseResetPassword response) {
						// A null response and a false content flag both count as failure and get
						// the generic server error dialog with no error object; the progress
						// dialog is hidden in either case.
						if ((response != null)
								&& (response.getContent().booleanValue())) {
							new SilknDialog(LoginActivity.this)
									.setMessage(R.string.reset_password_success)
									.setNegativeButton(R.string.ok, null)
									.show();
						} else {
							Utils.createFormattedServerErrorDialog(
									LoginActivity.this, null).show();
						}

						setProgressDialog(false);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						setProgressDialog(false);
						Utils.createFormattedServerErrorDialog(
								LoginActivity.this, error).show();
					}
				});
	}

	private void doOnLoginRequest() {
		try {
			setProgressDialog(true);
			// The typed credentials are stored as the application's current user before login is
			// called, and login itself is passed only the callbacks.
			User user = new User();
			user.setEmail(mEtEmail.getText().toString());
			user.setPassword(mEtPassword.getText().toString());
			SilknApplication.getInstance().setUser(user);

			mEntranceController.login(new Response.Listener<ResponseLogin>() {

				@Override
				public void onResponse(ResponseLogin response) {
					try {
						if ((response != null)
								&& (response.isValidLoginResponse())) {
							// Users whose old database is already uploaded go straight to the main
							// screen; the rest upload user data first, and only a successful
							// upload continues.
							if (SilknApplication.getInstance()
									.isOldDbUploaded())
								continueToMainActivity();
							else {
								try {
									// The controller is fetched again from the service here
									// instead of using the field; an exception from the lookup or
									// the call goes to the upload failure dialog with no error
									// object.
									getService()
											.getController(
													EntranceController.class)
											.uploadUserData(
													new Response.Listener<ResponseUploadUserData>() {

														@Override
														public void onResponse(
																ResponseUploadUserData response) {
															continueToMainActivity();
														}
													},
													new Response.ErrorListener() {

														@Override
														public void onErrorResponse(
																VolleyError error) {
															doOnUploadUserDataFailed(error);
														}
													});
								} catch (Exception e) {
									e.printStackTrace();
									doOnUploadUserDataFailed(null);
								}
							}

						} else
							doOnFailedLogin(null);
					} catch (Exception e) {
						// Any exception while handling the response is treated as a failed login.
						e.printStackTrace();
						doOnFailedLogin(null);
					}

				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					doOnFailedLogin(error);
				}
			});
		} catch (Exception e) {
			// A synchronous exception, such as from calling login before the controller is set, is
			// handled the same as a rejected login.
			e.printStackTrace();
			doOnFailedLogin(null);
		}
	}

	private void doOnUploadUserDataFailed(VolleyError error) {
		// Uses the error's message when one exists and the generic error text otherwise. The
		// dialog cannot be dismissed by back or outside touch: Retry reruns the whole login, and
		// Cancel wipes user data and hides the progress dialog, which stays up until then.
		String msg = getString(R.string.error);
		if ((error != null) && (error.getMessage() != null))
			msg = error.getMessage();
		new SilknDialog(this).setMessage(msg).setIsCancelable(false)
				.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doOnLoginRequest();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SilknApplication.getInstance().wipeUserData();
						setProgressDialog(false);
					}
				}).show();
	}

	private void continueToMainActivity() {
		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		// Clearing the task and starting a new one leaves the main screen as the only screen in
		// the back stack.
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mainActivityIntent);
		setProgressDialog(false);
		finish();
	}

	private void doOnFailedLogin(VolleyError error) {
		// User data is wiped first on every login failure. A server error gets its formatted
		// dialog, and a response whose status equals the controller's bad-request constant gets
		// the invalid-credentials message.
		SilknApplication.getInstance().wipeUserData();
		setProgressDialog(false);

		if (error != null & error instanceof SilknServerError) {
			Utils.createFormattedServerErrorDialog(this, error).show();

		} else if (error != null && error.networkResponse != null
				&& error.networkResponse.statusCode == AController.NETWORK_RESPONSE_BAD_REQUEST) {
			new SilknDialog(this).setMessage(R.string.user_name_or_password_invalid)
					.setNegativeButton(R.string.ok, null).show();

		}
	}

	/**
	 * true builds the dialog once and shows it, and false dismisses it.
	 */
	private void setProgressDialog(boolean show) {
		if (show) {
			if (mSilknDialog == null)
				mSilknDialog = SilknDialog.getSimpleProgressDialog(this);
			mSilknDialog.show();
		} else {
			mSilknDialog.dismiss();
		}

	}
}
