/*
 * Single no-argument callback signalling that some work has finished.
 */
package com.vellator.sdks.refs.interfaces;

public interface ICallBack {
	
	/**
	 * Comunica uma mensagem quando completo
	 */
	public void onComplete();

}
