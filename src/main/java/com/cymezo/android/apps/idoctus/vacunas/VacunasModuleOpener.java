package com.cymezo.android.apps.idoctus.vacunas;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.cymezo.android.apps.idoctus.vacunas.download.DownloadVacunasProcessService;
import com.cymezo.android.apps.idoctus.vacunas.views.VacunasHome;
import com.cymezo.core.idoctus.common.navigation.ModuleOpener;

/**
 * Activity que recibe un Intent con la acción de descarga de módulos.
 * 
 */
public class VacunasModuleOpener extends ModuleOpener
{
  /**
   * Barra de progreso que aparece mientras se carga el Detalle y se aplica estilos.
   */
  private ProgressDialog dialog;

  /** @see Activity#onCreate(Bundle) */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The parent's onCreate runs before these fields are assigned, so it cannot rely on them.
    super.onCreate(savedInstanceState);
    
    // Mínima version de la que partir para actualizar el modulo
    minIdoctusDBVersion = 204001;

    // Version actual de la base de datos del modulo
    versionActual = new VacunasPreferences().getVersionDB(this);

    // Referencia a la clase encargada de descargar el modulo.
    downloadServiceClass = DownloadVacunasProcessService.class;
    
    // Referecia a la activity que debe abrirse al acabar de descargar el modulo.
    homeModuloClass = VacunasHome.class;

    // Prefijo para el seguimiento de acciones en el modulo
    modulePrefix = VacunasPreferences.MODULE_TITLE;
  }

  /** @see Activity#onResume() */
  @Override
  protected void onResume()
  {
    // Adds nothing to the parent's behaviour.
    super.onResume();
  }
}
