/*
 * Text field that accepts only decimal digits, limits both the number of characters and the value,
 * and raises values below the minimum when focus leaves. Typed or pasted text goes through
 * DesField.insertString, which drops the whole insertion if any rule fails. Deletions are not
 * filtered, so the lower bound is applied only by the focus listener.
 */
package gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class NumTextFieldRange extends JTextField {
	private static final long serialVersionUID = 1L;
	protected int lenght;
	protected int min;
	protected long max;

	public NumTextFieldRange(int len, int minimum, long max){
		super(len);

		lenght = len;
		min = minimum;
		this.max = max;


		
		this.setFont(MainFrame.font);
		this.setForeground(HCPColors.getColorM3st());
		
		this.setHorizontalAlignment(RIGHT);

		addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e){
				selectAll();
			}

			public void focusLost(FocusEvent e){
				String s = getText();
				// An emptied field falls back to min.
				if(s.length() == 0){
					s = String.valueOf(min);
					setText(s);
				}

				long l = Long.parseLong(s);
				if(l < min){
					setText(String.valueOf(min));
				}
			}
		});

		this.setText(String.valueOf(min));
	}

	protected Document createDefaultModel() {
		return new DesField();
	}

	class DesField extends PlainDocument {
		public void insertString(int offs, String text, AttributeSet attributes)
				throws BadLocationException{
			if(text == null){
				return;
			}
			int l = text.length();
			if(l == 0){
				return;
			}
			// With lenght 3 and "255" already present, any insertion is refused.
			if((getLength() + l) > lenght){
				return;
			}

			long val = 0;

			// STARI PODATAK
			int oldL = getLength();
			String olds = getText(0, oldL);
			for(int i = 0; i < oldL; i++){
				char c = olds.charAt(i);
				val *= 10;
				val += c - 48;
			}

			// PROVERA NOVOG PODATKA
			for(int i = 0; i < l; i++){
				char c = text.charAt(i);
				if(!((c >= 48) && (c <= 57))){
					return;
				}

				val *= 10;
				val += c - 48;
			}

			// the value checked is the text as it will read, with the digits put in at offs
			val = Long.parseLong(olds.substring(0, offs) + text + olds.substring(offs));
			if(val > max){
				return;
			}

			super.insertString(offs, text, attributes);
		}
	}
}
