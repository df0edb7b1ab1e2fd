/*
 * Runs the login screen: it reads server settings and saved credentials from the stores, checks
 * input through LoginViewModel and calls the login endpoint. onCreate first applies the stored
 * night mode and needs an NFC adapter, then restores the remember-me state and may log in
 * automatically after a short delay. A successful login saves or clears credentials according to
 * the switches and starts MainActivity with the ApiDataSource in the intent extras. The _uiEnabled
 * flag, set only by enableUI, gates the login button and the server-settings menu item while a
 * request runs.
 */
package com.elranix.iot_commission.ui.login

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.nfc.NfcAdapter
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.elranix.iot_commission.R
import com.elranix.iot_commission.data.ObjectWrapperForBinder
import com.elranix.iot_commission.data.Result
import com.elranix.iot_commission.data.api.ApiDataSource
import com.elranix.iot_commission.data.api.endpoints.LoginEndpoints
import com.elranix.iot_commission.data.model.login.LoginConfigData
import com.elranix.iot_commission.data.store.LoginConfigStore
import com.elranix.iot_commission.data.store.LoginUserStore
import com.elranix.iot_commission.databinding.ActivityLoginBinding
import com.elranix.iot_commission.ui.afterTextChanged
import com.elranix.iot_commission.ui.login.config.LoginConfigDialog
import com.elranix.iot_commission.ui.main.MainActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
  companion object {
    const val TAG = "LOGIN"
  }

  /**
   * Holds the value from the last enableUI call; onPrepareOptionsMenu and the form-state observer
   * read it so the button and menu stay off during loading.
   */
  private var _uiEnabled: Boolean = false
  private lateinit var _loginViewModel: LoginViewModel
  private lateinit var _loginConfigStore: LoginConfigStore
  lateinit var _loginUserStore: LoginUserStore

  lateinit var binding: ActivityLoginBinding

  fun enableUI (enable: Boolean) {
    _uiEnabled = enable
    // Makes the menu run onPrepareOptionsMenu again so the settings item follows the new flag.
    invalidateOptionsMenu()

    binding.loading.visibility = if (enable) View.GONE else View.VISIBLE
    binding.username.isEnabled = enable
    binding.password.isEnabled = enable
    binding.switchRememberMe.isEnabled = enable
    binding.switchAutoLogin.isEnabled = enable
    binding.login.isEnabled = enable
  }

  fun showSnackBar (errorString: String) {
    Snackbar.make(binding.root, errorString, Snackbar.LENGTH_LONG).show()
  }

  fun login (username: String, password: String) {
    // With no stored server address the call returns at once and leaves the UI as it is; otherwise
    // the base is built as "address:port".
    val address = _loginConfigStore.serverAddress ?: return
    val port = _loginConfigStore.serverPort

    MainScope().launch {
      enableUI(false)

      val apiDataSource = ApiDataSource("$address:$port", {
        Log.e(TAG, "Unauthorized")
      })
      val loginEndpoints = LoginEndpoints(apiDataSource)
      val result = loginEndpoints.login(username, password)

      if (result is Result.Success) {
        Log.e(TAG, "SUCCESS")

        // Saves the current field text, not the parameters; for auto-login they match because
        // onCreate put the remembered values into the fields first.
        if (binding.switchRememberMe.isChecked) {
          _loginUserStore.updateUsername(binding.username.text.toString())
          _loginUserStore.updatePassword(binding.password.text.toString())
        }
        else {
          // Without remember me, a successful login wipes the saved credentials and empties both
          // fields.
          _loginUserStore.updateUsername("")
          _loginUserStore.updatePassword("")

          binding.username.setText(Editable.Factory.getInstance().newEditable(""))
          binding.password.setText(Editable.Factory.getInstance().newEditable(""))
        }

        _loginUserStore.updateRememberMe(binding.switchRememberMe.isChecked)
        _loginUserStore.updateAutoLogin(binding.switchAutoLogin.isChecked)

        val bundle = Bundle()
        // The ApiDataSource used for this login goes to MainActivity as a binder extra under
        // "api_source"; the receiving side must use the same key.
        bundle.putBinder("api_source", ObjectWrapperForBinder(apiDataSource))
        val context = binding.root.context
        val mainActivityIntent = Intent(context, MainActivity::class.java)
        mainActivityIntent.putExtras(bundle)

        MainScope().launch {
          // Controls are enabled again before MainActivity starts, so they are active when the
          // user comes back to this screen.
          enableUI(true)
          startActivity(mainActivityIntent)
        }
      }
      else {
        MainScope().launch {
          enableUI(true)
          // A failed result with no message shows "Unknown Error".
          showSnackBar(result.error ?: "Unknown Error")
        }
      }
    }
  }

  private fun showLoginConfig () {
    val serverAddress = _loginConfigStore.serverAddress
    val serverPort = _loginConfigStore.serverPort
    val darkModeEnabled = _loginConfigStore.darkModeEnabled
    // Needs a saved server address, because the !! throws when none is stored.
    val loginConfigDialog = LoginConfigDialog(
      LoginConfigData(serverAddress!!, serverPort, darkModeEnabled),
      {
        if (it is Result.Success) {
          _loginConfigStore.updateServerAddress(it.data.address)
          _loginConfigStore.updateServerPort(it.data.port)
          _loginConfigStore.updateDarkMode(it.data.darkModeEnabled)

          // Compares against the value read before the dialog opened, so the theme is reapplied
          // only when dark mode actually changed.
          if (darkModeEnabled != it.data.darkModeEnabled) {
            MainScope().launch {
              updateTheme()
            }
          }
        }
      }
    )

    loginConfigDialog.show(supportFragmentManager, "ConfigDialog")
  }

  // Returns true when the night mode had to be switched to match the stored setting
  fun updateTheme(): Boolean {
    // Example: stored dark mode true while the current uiMode is NIGHT_NO sets MODE_NIGHT_YES and
    // returns true; if the mode already matches, nothing changes and it returns false.
    if (_loginConfigStore.darkModeEnabled) {
      val configuration = resources?.configuration
      if (configuration != null &&
        (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        return true
      }
    }
    else {
      val configuration = resources?.configuration
      if (configuration != null &&
        (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        return true
      }
    }

    return false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = ActivityLoginBinding.inflate(layoutInflater)
    _loginViewModel = LoginViewModel()
    _loginConfigStore = LoginConfigStore(binding.root.context)
    _loginUserStore = LoginUserStore(binding.root.context)

    // A switched night mode makes AppCompat recreate the activity, so this instance stops here;
    // the new one calls updateTheme again, gets false and goes on.
    if (updateTheme()) {
      return
    }
    setContentView(binding.root)
    // Controls stay off until the saved switches and credentials have been read below.
    enableUI(false)

    val context: Context = this
    val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
    // Without an NFC adapter the screen closes right away.
    if (nfcAdapter == null) {
      Toast.makeText(context, "NFC is not available", Toast.LENGTH_LONG).show()
      finish()
      return
    }

    val versionLabel = resources.getString(R.string.application_version)
    val appVersion = resources.getString(R.string.app_version)

    val versionString = "$versionLabel: $appVersion"

    binding.versionTextView.text = Editable.Factory.getInstance().newEditable(versionString)

    val username = binding.username
    val password = binding.password
    val login = binding.login
    val rememberMeSwitch = binding.switchRememberMe
    val autoLoginSwitch = binding.switchAutoLogin

    MainScope().launch {
      rememberMeSwitch.isChecked = _loginUserStore.rememberMe
      autoLoginSwitch.isChecked = _loginUserStore.autoLogin

      if (_loginUserStore.rememberMe) {
        val rememberedUsername = _loginUserStore.username
        val rememberedPassword = _loginUserStore.password

        // Passes the remembered values directly, because the text listeners are not attached yet
        // and setText would not trigger validation.
        updateLoginDetails(username, password, this@LoginActivity,
          rememberedUsername, rememberedPassword)

        binding.username.setText(Editable.Factory.getInstance().newEditable(rememberedUsername))
        binding.password.setText(Editable.Factory.getInstance().newEditable(rememberedPassword))

        if (autoLoginSwitch.isChecked) {
          MainScope().launch {
            // In the auto-login branch enableUI(true) is not called here; login turns the UI back
            // on when the request ends.
            delay(500)
            login(rememberedUsername, rememberedPassword)
          }
        }
        else {
          enableUI(true)
        }
      }
      else {
        enableUI(true)
      }

      // These listeners are attached only after the remembered text is restored, so that restore
      // does not fire them.
      username.afterTextChanged {
        updateLoginDetails(username, password, this@LoginActivity)
      }

      password.afterTextChanged {
        updateLoginDetails(username, password, this@LoginActivity)
      }

      password.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          login(
            username.text.toString(),
            password.text.toString()
          )
        }
        // Returning false leaves the action to the keyboard's default handling as well.
        false
      }

      login.setOnClickListener {
        login(
          username.text.toString(),
          password.text.toString()
        )
      }
    }

    rememberMeSwitch.setOnClickListener {
      _loginUserStore.updateRememberMe(rememberMeSwitch.isChecked)

      // Turning remember me off also turns auto-login off, because auto-login uses the saved
      // credentials.
      if (!rememberMeSwitch.isChecked and autoLoginSwitch.isChecked) {
        binding.switchAutoLogin.isChecked = false
        _loginUserStore.updateAutoLogin(false)
      }
    }

    autoLoginSwitch.setOnClickListener {
      // Auto-login cannot be switched on while remember me is off; the switch flips back before
      // the value is saved.
      if (autoLoginSwitch.isChecked and !rememberMeSwitch.isChecked) {
        autoLoginSwitch.isChecked = false
      }

      _loginUserStore.updateAutoLogin(autoLoginSwitch.isChecked)
    }

    _loginViewModel.loginFormState.observe(this) {
      val loginState = it ?: return@observe

      // The button needs both valid input and an enabled UI, so validation cannot turn it on
      // during a request.
      login.isEnabled = loginState.isDataValid and _uiEnabled

      if (loginState.usernameError != null) {
        username.error = getString(loginState.usernameError)
      }
      if (loginState.passwordError != null) {
        password.error = getString(loginState.passwordError)
      }
    }
  }

  /**
   * By default the values come from the fields' current text; onCreate passes the remembered
   * values instead.
   */
  private fun updateLoginDetails (
    username: TextInputEditText,
    password: TextInputEditText,
    loginActivity: LoginActivity,
    name: String = username.text.toString(),
    pass: String = password.text.toString()
  ) {
    loginActivity._loginViewModel.loginDataChanged(name, pass)
  }

  override fun onCreateOptionsMenu (menu: Menu): Boolean {
    menuInflater.inflate(R.menu.login_menu, menu)

    return true
  }

  override fun onOptionsItemSelected (item: MenuItem): Boolean {
    var result = false

    when (item.itemId) {
      R.id.server_settings -> {
        result = true
        showLoginConfig()
      }
    }

    // Items not handled here go to the superclass.
    if (!result) {
      result = super.onOptionsItemSelected(item)
    }

    return result
  }

  override fun onPrepareOptionsMenu(menu: Menu): Boolean {
    // Server settings cannot be opened while a login is running.
    menu.findItem(R.id.server_settings)?.isEnabled = _uiEnabled

    return super.onPrepareOptionsMenu(menu)
  }
}
