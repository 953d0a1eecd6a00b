package com.vellator.sdks.refs.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts layout strings into pixels. A value ending in "%" is a percentage of the display size;
 * anything else is parsed as an integer. Non-numeric text throws NumberFormatException.
 */
public class UtilDimension
{
	//******************************************* CLASS VARS **************************************************
	
	private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
	
	/**
	 * Copied once when the class loads. Later changes to metrics do not update them.
	 */
	static int displayWidth = metrics.widthPixels,
			   displayHeight = metrics.heightPixels;
	
	/**
	 * top wins when it is non-null. Otherwise bottom is measured up from the bottom edge, and both
	 * null throws. Example: height 1000, bottom "10%", vHeight 200 gives 1000-(100+200)=700.
	 */
	public static int getTop(String top, String bottom,int vHeight){
		
		int posicion = 0;
		 //obtenemos la posicion segun los parametros
		 if(top != null)//si el top es distinto a nulo
		 {
			 if(top.contains("%"))//si es un porcentaje
			 {
				 //eliminamos el simbolo % y lo convertimos a un int
				 int val_perc = Integer.valueOf(top.replace("%",""));
				 //lo calculamos sobre el alto de la pantalla 
				 posicion =  (displayHeight*val_perc)/100;
			 }
			 else//si es un numero entero
			 {
				 posicion = Integer.valueOf(top); 
			 }
		 }
		 else //si el top es nulo usamos el bottom
		 {
			 if(bottom.contains("%"))
			 {
				 //eliminamos el simbolo % y lo convertimos a un int
				 int val_perc = Integer.valueOf(bottom.replace("%",""));
				 //obtenemos la posicion restando al lim max el height y el offset
				 posicion = displayHeight - 
				 ((
						 (displayHeight*val_perc)/100
				  		 +vHeight) 
				 );
			 }
			 else//si es un numero entero
			 {
				 posicion = displayHeight - 
			 	(
			 		Integer.valueOf(bottom)
			 		+vHeight);
			 }
		 }
		return posicion;
	}
	
	/**
	 * Same rule horizontally. Example: width 720, right "20", vWidth 100 gives 720-(20+100)=600.
	 */
	public static int getLeft(String left, String right, int vWidth){
		
		int posicion = 0;
		 //obtenemos la posicion segun los parametros
		 if(left != null)//si el left es distinto a nulo
		 {
			 if(left.contains("%"))//si es un porcentaje
			 {
				 //eliminamos el simbolo % y lo convertimos a un int
				 int val_perc = Integer.valueOf(left.replace("%",""));
				 //lo calculamos sobre el ancho de la pantalla 
				 posicion =  (displayWidth*val_perc)/100;
			 }
			 else//si es un numero entero
			 {
				 posicion = Integer.valueOf(left); 
			 }
		 }
		 else//si no
		 {
			 if(right.contains("%"))
			 {
				 //eliminamos el simbolo % y lo convertimos a un int
				 int val_perc = Integer.valueOf(right.replace("%",""));
				 //obtenemos la posicion restando al lim max el width y el offset
				 posicion = displayWidth - 
				 (
						 (
								 (displayWidth*val_perc)/100
						 )
						+vWidth) 
				 ;
			 }
			 else//si es un numero entero
			 {
				 //le damos la posicion en base a la derecha 
				 posicion = displayWidth - 
			 	(
			 			Integer.valueOf(right)
			 		+vWidth);
			 }
		 }
		return posicion;		
	}
	
	/**
	 * Integer division truncates. Example: "33%" of 1000 gives 330.
	 */
	public static int getWidth(String width){
		
		int posicion = 0;
		 //obtenemos el ancho segun los parametros
		 if(width.contains("%"))
		 {
			 //eliminamos el simbolo % y lo convertimos a un int
			 int val_perc = Integer.valueOf(width.replace("%",""));
			 //lo calculamos sobre el ancho de la pantalla
			 posicion =  ( (displayWidth*val_perc)/100 );
		 }
		 else//si es un numero entero
		 {
			 posicion = Integer.valueOf(width);
		 }
		return posicion;
	}
	
	public static int getHeight(String height){
		
		int posicion = 0;
		 //obtenemos el alto segun los parametros
		 if(height.contains("%"))
		 {
			 //eliminamos el simbolo % y lo convertimos a un int
			 int val_perc = Integer.valueOf(height.replace("%",""));
			 //lo calculamos sobre el alto de la pantalla
			 posicion = ((displayHeight*val_perc)/100);
		 }
		 else//si es un numero entero
		 {
			 posicion = Integer.valueOf(height);
		 }
		return posicion;
	}	
}
