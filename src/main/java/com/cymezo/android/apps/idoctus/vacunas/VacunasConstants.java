package com.cymezo.android.apps.idoctus.vacunas;

/**
 * PARAM_MODULO_VERSION and PARAM_MODULO_MX repeat values in VacunasPreferences. The download
 * service reads them from here, so both copies must change together.
 */
public class VacunasConstants
{
  /** Version del modulo en web */
  public static final String PARAM_MODULO_VERSION = "2.0.4";

  /** Nombre del modulo */
  public static final String PARAM_MODULO_MX = "android_modulo_vacunas_mx";

  /** constant value for sharedPreferences */
  public static final String MODULE_NAME    = "modulo_vacunas";

  /** Module name to show */
  public static final String MODULE_TITLE   = "Vacunas";
}
