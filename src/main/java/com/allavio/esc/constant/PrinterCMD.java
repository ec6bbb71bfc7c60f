/*
 * Static builders that return printer command bytes for the caller to append and send. Most are
 * byte sequences in the ESC/POS command style, such as 0x1B 0x40, followed by an argument cast to
 * one byte, which keeps only its low 8 bits, so 300 becomes 44. A few delegate to CommandBuilder
 * or assemble parts with ByteUtil.mergeBytes.
 */
package com.allavio.esc.constant;

import com.allavio.esc.utils.ByteUtil;

public class PrinterCMD {

	/**打印结束开关*/
	public static byte[] getPrintEndSwitchCMD(boolean isEnable) {
		// Passes the key through ByteUtil.intTo2BytesL, together with a length of 1 and a single
		// flag byte that is 1 when enabled and 0 otherwise.
		return CommandBuilder.build(ByteUtil.intTo2BytesL(Constants.KEY_PRINT_END),1,new byte[]{(byte)(isEnable ? 1 : 0)});
	}
	/**自检错误状态查询*/
	public static byte[] getPrinterStatusCMD(int errorState) {
		// Masks errorState to its low byte after the fixed bytes 0x10 0x04, so 0x104 sends 0x04.
		return new byte[]{0x10,0x04,(byte)(errorState&0xff)};
	}
	public static byte[] getPrinterQuantityCMD() {
		// Built by CommandBuilder.buildQuery from the BAT_RATIO key rather than from literal
		// bytes.
		return CommandBuilder.buildQuery(Constants.BAT_RATIO);
	}
	public static byte[] getPrinterSNCMD() {
		return new byte[]{};
	}
	/**设置打印密度*/
	public static byte[] getPrintDensityCMD(int nLevel) {
		return new byte[]{};
	}
	/**设置打印速度*/
	public static byte[] getPrintSpeedCMD(int nLevel) {
		return new byte[]{};
	}
		
	/**定位*/
	public static byte[] getPositioningCMD() {
		return new byte[]{0x0c};
	}
	
	/**打印并向前走纸n行*/
	public static byte[] getPrintAndFeedNLineCMD(int n) {
		// n is cast to a byte, so only values 0 to 255 survive intact; n = 3 yields 1B 64 03.
		return new byte[]{0x1b,0x64,(byte)n};
	}
	
	/**切纸*/
	public static byte[] getCutterPaperFeedingCMD(int how, int line) {
		if (how == 1)
		return new byte[]{0x1d,0x56,0x42,(byte)line};
		return new byte[]{0x1d,0x56,0x41,(byte)line};
	}	
	
	public static byte[] getTurnWhiteCMD(boolean isFold) {
		return new byte[]{};
	}		
	/**进入页模式命令*/
	public static byte[] getSelectPageModeCMD() {
		return new byte[]{0x1b,0x4c};
	}	
	
	/**打印页模式数据*/
	public static byte[] getPrintPageModeDataCMD() {		
		return new byte[]{0x1b,0x0c};
	}
	/**清除页模式打印区域数据*/
	public static byte[] getClearPageModePrintAreaDataCMD() {
		return new byte[]{0x18};
	}	

	/**初始化打印机*/
	public static byte[] getInitializeCMD() {		
		return new byte[]{0x1B,0x40};
	}
	
	/**设置选择打印机字库*/
	public static byte[] getPrinterCharacterCMD(int charType) {
		return new byte[]{0x1b,0x74,(byte)charType};
	}
	
	/**设置左边距*/
	public static byte[]  getLeftMarginCMD(int space) {
		return ByteUtil.mergeBytes(new byte[]{},ByteUtil.intTo2BytesL(space));
	}
	
	/**选择对齐方式*/
	public static byte[] getAlignmentCMD(int align) {
		return new byte[]{0x1b,0x61,(byte)align};
	}
	/**设置字符样式*/
	public static byte[] getFontStyleCMD(int style) {
		return new byte[]{0x1b,0x21,(byte)style};
	}
	
	/**设置行距*/
	public static byte[]  getLineSpaceCMD(int lineSpace) {
		return new byte[]{0x1b,0x33,(byte)lineSpace};
	}
	/**设置字体放大倍数*/
	public static byte[] getFontMultiplierCMD(int nMultiplier) {
		return new byte[]{0x1d,0x21,(byte)nMultiplier};
	}	

/***************************pdf417*****************************/
	/**选择pdf417纠错*/
	public static byte[] getPDF417OptionsCMD(int errOption) {
		return new byte[]{};
	}		
	/**选择pdf417模式*/
	public static byte[] getPDF417ModeCMD(int row,int col) {
		// row and col are placed as the last two bytes after a fixed seven-byte prefix, and each
		// is cut to its low byte.
		return new byte[]{0x1d,0x28,0x6b,0x04,0x00,0x30,0x45,(byte)row,(byte)col};
	}
	
	/**选择pdf417列数*/
	public static byte[] getPDF417ColumnsCMD(int columns) {
		return new byte[]{};
	}	
	
	public static byte[] getPDF417WidthCMD(int ratio) {
		return new byte[]{};
	}
	
	public static byte[] getPDF417HeightCMD(int nBarWidth) {
		return new byte[]{};
	}	

	/**选择pdf417行数*/
	public static byte[] getPDF417RowsCMD(int rows) {
		return new byte[]{};
	}	
	
	/**获取pdf417数据长度*/
	public static byte[] getPDF417DataLenCMD(int dataLen) {
		// Adds 3 to the data length before encoding it, so 10 bytes of data become 13.
		dataLen += 3;
		return  ByteUtil.mergeBytes(new byte[]{},ByteUtil.intTo2BytesL(dataLen),new byte[]{});
	}	
	
	
	/**pdf417停止打印*/
	public static byte[] getPDF417EndCMD() {
		return new byte[]{};
	}	
	
	/**设置条码字符位置*/
	public static byte[] getBarCodeHRIPositionCMD(int nPos) {
		return new byte[]{0x1d,0x48,(byte)nPos};
	}		

	/**设置条码类型*/
	public static byte[] getBarCodeTypeCMD(int nBarType) {//0x1d 0x6b 73 len data
		return new byte[]{0x1d,0x6b,(byte)nBarType};
	}
	/**设置条码高度*/
	public static byte[] getBarCodeHeightCMD(int nBarHeight) {//(n < = 255)
		return new byte[]{0x1d,0x68,(byte)nBarHeight};
	}
	
	/**设置条码宽度大小*/
	public static byte[] getBarCodeWidthCMD(int nBarWidth) {//(2 < = n < = 6)
		// The range in the trailing comment is not checked here; any int is cut to one byte.
		return new byte[]{0x1d,0x77,(byte)nBarWidth};
	}
	public static byte[] getQRSizeOfModuleCMD(int size) {
		return new byte[]{};
	}
	/**二维码有效数据长度*/
	public static byte[] getQRDataLenCMD(int nDataLen) {
		// Uses the same +3 adjustment as the PDF417 length, so 20 data bytes are encoded as 23.
		nDataLen += 3;
		return ByteUtil.mergeBytes(new byte[]{},ByteUtil.intTo2BytesL(nDataLen),new byte[]{});
	}
	/**二维码停止打印*/
	public static byte[] getQREndCMD() {
		return new byte[]{};
	}
	
	/**选择二维码纠错等级*/
	public static byte[] getQRErrorLevelCMD(int nLevel) {
		return new byte[]{};
		
	}	
	
	/**开钱箱*/
	public static byte[] getOpenCashDrawerCMD(int hPin) {
		if(hPin==0)
		return new byte[]{};
		if(hPin==1)
		return new byte[]{};
		
		return new byte[]{};
	}
	/**页模式选择打印方向*/
	public static byte[] getPageModePrintDirectionCMD(int direction) {
		return new byte[]{0x1b,0x54,(byte)direction};	
	}
	/***页模式打印区域*/
	public static byte[] getPageModePrintAreaCMD(int startX,int startY,int width,int height){
		
		return ByteUtil.mergeBytes(new byte[]{},ByteUtil.intTo2BytesL(startX),ByteUtil.intTo2BytesL(startY),ByteUtil.intTo2BytesL(width),ByteUtil.intTo2BytesL(height));
	}
	
	/***页模式绝对位置*/
	public static byte[] getPageModeAbsolutePositionCMD(int X,int Y){
		return ByteUtil.mergeBytes(new byte[]{},ByteUtil.intTo2BytesL(X),new byte[]{},ByteUtil.intTo2BytesL(Y));
	}
	/**蜂鸣器响*/
	public static byte[] getBeepBuzzerCMD(int rang, int duration,int count){
		// The last three bytes carry rang, duration and count in that order after a fixed
		// seven-byte prefix, each truncated to a byte; 2, 3, 1 ends the command with 02 03 01.
		return new byte[]{0x1b,0x28,0x41,0x05,0x00,0x61,0x64,(byte) rang,(byte) duration,(byte) count};
	}
}
