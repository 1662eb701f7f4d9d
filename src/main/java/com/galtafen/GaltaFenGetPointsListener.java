package com.galtafen;

/**
 * Callback for GaltaFen.getPoints, receiving the point total or an error.
 */
public interface GaltaFenGetPointsListener {
	public void onPointsRetrieved(double _points);
	public void onError(GaltaFenError _error);
}
