/*
 * Activity that shows the open source licenses screen in Compose. onCreate picks a title, checks
 * that both license raw resources exist and are non-empty, and hands both results to the zzah
 * content lambda. A title stored through setActivityTitle before onCreate takes precedence over
 * the "title" intent extra. setTheme forwards its colors and style to zzaw.
 */
package com.google.android.gms.oss.licenses.v2

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.composableLambdaInstance
import com.google.android.gms.oss.licenses.R
import java.io.IOException
import java.io.InputStream
import theme.ThemeColors
import theme.ThemeStyle

class OssLicensesMenuActivity : AppCompatActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    enableEdgeToEdge()

    // The static title wins, the extra is used only when no static title was set, and otherwise
    // the title is null.
    val title = zza ?: if (intent.hasExtra("title")) intent.getStringExtra("title") else null
    if (supportActionBar != null) {
      supportActionBar?.f();
    }

    // Both resources must be readable and non-empty, and && skips the second check when the first
    // one fails.
    val licensesPresent = zzb(
      this,
      "third_party_licenses"
    ) && zzb(
      this,
      "third_party_license_metadata"
    );

    setContent(
      content = composableLambdaInstance(
        546016281,
        true,
        zzah(
          title,
          licensesPresent
        )
      )
    )
  }

  companion object {
    /**
     * Shared by all instances for the life of the process.
     */
    private var zza: String? = null

    @JvmStatic
    fun setActivityTitle(title: String) {
      zza = title
    }

    @JvmStatic
    fun setTheme(firstColors: ThemeColors?, secondColors: ThemeColors?, style: ThemeStyle?) {
      zzaw.zze(firstColors)
      zzaw.zzd(secondColors)
      zzaw.zzf(style)
    }

    private fun zzb(context: Context, name: String): Boolean {
      var inputStream: InputStream? = null
      return try {
        val resources = context.resources
        // Looks the resource up by name in the package that owns R.id.license_list. A missing name
        // gives id 0, which openRawResource rejects with NotFoundException, so the method returns
        // false.
        val resId =
          resources.getIdentifier(name, "raw", resources.getResourcePackageName(R.id.license_list))
        inputStream = resources.openRawResource(resId)
        // An empty resource counts as absent.
        inputStream.available() > 0
      } catch (ignored: Resources.NotFoundException) {
        false
      } catch (ignored: IOException) {
        false
      } finally {
        // The stream is closed on every path, and a failure while closing does not change the
        // result.
        if (inputStream != null) {
          try {
            inputStream.close()
          } catch (ignored: IOException) {
          }
        }
      }
    }

  }
}
