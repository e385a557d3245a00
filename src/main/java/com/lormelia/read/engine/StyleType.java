/*
 * Names the style settings. Style uses each constant's name as a JSON key, so renaming a constant
 * stops existing style files from matching it.
 */
package com.lormelia.read.engine;

enum StyleType {
	imageWidth, imageHeight, imagePadding, marginTop, marginBottom,
	marginHorizontal, marginBottomRigth, lineSpaceingRatio, paragraphSpacingRatio, paragraphIndentRatio, wordSpacingRatio,  
	brightness, isAutoBrightness, isNighttime, bg, bgColor,
	isDeviceDependent, titleColor, isFullScreen, isShowChapterName, isShowState, isUseDF, isShowBookTop, 
	isShowBookBottom, isShowActionRect, isShowBookAuthor, ReadBreak, LockScreenTime, StatusHeight, distanceTop,
	zzsDistanceTop, density, scaledDensity,screenWidth,screenHeight
}
