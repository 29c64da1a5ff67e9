package ge.dariex.dariex_distribution.tools;

/**
 * The barcode scanning screen: the camera scanner stand-in (see BarcodeGooglePlayServicesVision).
 */
public class BarcodeScan extends BarcodeGooglePlayServicesVision {
}
