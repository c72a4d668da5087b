// Stands in for FirebaseUI auth's sign-in screens: a plain form (e-mail, password, name; Facebook
// when asked for) that signs in through the Auth stand-in and returns the IdpResponse.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.facebook.AccessToken;
import com.facebook.FacebookAccounts;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class SignInActivity extends Activity {
    private EditText emailField;
    private EditText passwordField;
    private EditText nameField;
    private Spinner genderSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(AuthUI.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int logo = getIntent().getIntExtra(AuthUI.EXTRA_LOGO, 0);
        if (logo != 0) {
            ImageView logoView = new ImageView(this);
            logoView.setImageResource(logo);
            layout.addView(logoView);
        }
        emailField = addField(layout, "Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordField = addField(layout, "Password", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        nameField = addField(layout, "Name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        addButton(layout, "Sign in").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInWithEmail();
            }
        });
        final List<String> facebookPermissions = getIntent().getStringArrayListExtra("facebook.com");
        if (facebookPermissions != null) {
            genderSpinner = new Spinner(this);
            genderSpinner.setContentDescription("Gender");
            genderSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[] {"male", "female"}));
            layout.addView(genderSpinner);
            addButton(layout, "Continue with Facebook").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signInWithFacebook(facebookPermissions);
                }
            });
        }
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint, int variation) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        layout.addView(field);
        return field;
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(this);
        button.setText(text);
        layout.addView(button);
        return button;
    }

    private void signInWithEmail() {
        final String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        String name = nameField.getText().toString().trim();
        if (email.isEmpty()) {
            emailField.setError("Enter your email");
        } else if (password.isEmpty()) {
            passwordField.setError("Enter your password");
        } else {
            FirebaseAuth.getInstance().signInWithEmail(email, password, name.isEmpty() ? null : name)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                finishWith(new IdpResponse.Builder("password", email).build());
                            } else {
                                passwordField.setError(task.getException().getMessage());
                            }
                        }
                    });
        }
    }

    /** Logs in to the Facebook stand-in as the person typed here, then to the Auth stand-in. */
    private void signInWithFacebook(List<String> permissions) {
        String email = emailField.getText().toString().trim();
        String name = nameField.getText().toString().trim();
        int applicationId = getResources().getIdentifier("facebook_application_id", "string", getPackageName());
        if (applicationId == 0) {
            throw new IllegalStateException("The app has no string resource facebook_application_id");
        }
        if (email.isEmpty()) {
            emailField.setError("Enter your email");
        } else if (name.isEmpty()) {
            nameField.setError("Enter your name");
        } else {
            final AccessToken token = FacebookAccounts.logIn(getString(applicationId), email, name,
                    (String) genderSpinner.getSelectedItem(), permissions);
            FirebaseAuth.getInstance().signInWithFacebook(token.getToken())
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                finishWith(new IdpResponse.Builder("facebook.com", task.getResult().getUser().getEmail())
                                        .setToken(token.getToken()).build());
                            } else {
                                emailField.setError(task.getException().getMessage());
                            }
                        }
                    });
        }
    }

    private void finishWith(IdpResponse response) {
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA, response));
        finish();
    }
}
