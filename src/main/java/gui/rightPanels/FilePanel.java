/*
 * Shows two folders from Settings side by side: input files matching txt, dat or xml and output
 * files matching err or ok, each in a two-column table above a read-only preview of the selected
 * file. Neither table model stores data. Every row count and cell call lists the folder again
 * through getInFiles, and because the models ignore listeners, the tables re-query only when
 * setVisible revalidates and repaints them. Releasing the mouse on a row lists the folder once
 * more and reads the file at the selected index into the preview on a new thread. Each side also
 * has a button that runs explorer.exe on its folder and a check box toggling EMPTY_IN or
 * EMPTY_OUT, which reset() shows again.
 */
package gui.rightPanels;

import gui.HCPCheckBox;
import gui.HCPGreyButton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import objects.Settings;
import objects.lang.LanguageStrings;

public final class FilePanel extends RightPanel {

	private static final long serialVersionUID = 1L;

	private JTable inTable;

	private JTable outTable;

	private JTextArea inFile;

	private JTextArea outFile;

	private JCheckBox inCheck;

	private JCheckBox outCheck;

	private HCPGreyButton inButton;

	private HCPGreyButton outButton;

	/**
	 * getInFiles compares these case-insensitively against the end of the file name, not against a
	 * dot-separated extension.
	 */
	private static final String[] inExt = { "txt", "dat", "xml" };
	private static final String[] outExt = { "err", "ok" };

	public FilePanel() {
		super(LanguageStrings.getInstance().getStringByName("FILES_PANEL_BUTTON"), 'F', LanguageStrings.getInstance().getStringByName("FILES_PANEL_BUTTON_TOOLTIP"));
		setLayout(new BorderLayout(10, 10));

		// Two by two grid filled row by row in the order of the add calls: input table, input
		// preview, output table, output preview.
		JPanel mainPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		add(mainPanel, BorderLayout.CENTER);

		inTable = new JTable();
		inTable.setModel(new TableModel() {

			// Listeners are dropped, so the table is never told of folder changes and relies on
			// the revalidate and repaint in setVisible.
			@Override
			public void addTableModelListener(TableModelListener l) {
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return String.class;
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int c) {
				if (c == 0) {
					return "name";
				} else {
					return "ext";
				}
			}

			@Override
			public int getRowCount() {
				// Lists the folder on every call; a missing folder gives zero rows.
				return getInFiles(Settings.getInstance().FOLDER_IN, inExt).length;
			}

			@Override
			public Object getValueAt(int r, int c) {
				try {
					// The folder is listed again for each cell, so if a file was removed since
					// getRowCount the index can run past the array; the catch below turns that
					// into an empty cell.
					String name = getInFiles(Settings.getInstance().FOLDER_IN, inExt)[r].getName();
					int dot = name.indexOf('.');
					if (dot < 0) {
						dot = name.length();
					}
					// Column 0 is the part before the first dot and column 1 the rest, so
					// "a.b.txt" gives "a" and "b.txt", and a name without a dot has no extension.
					if (c == 0) {
						return name.substring(0, dot);
					} else {
						// Math.min keeps the start in range when dot equals the length, so a name
						// without a dot gives an empty extension.
						return name.substring(Math.min(dot + 1, name.length()));
					}
				} catch (RuntimeException e) {
					return "";
				}
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public void removeTableModelListener(TableModelListener l) {
			}

			@Override
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
			}

		});
		// Caps the extension column at 50 pixels so the name column takes the remaining width.
		inTable.getColumnModel().getColumn(1).setMaxWidth(50);
		inTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mainPanel.add(new JScrollPane(inTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));

		inFile = new JTextArea();
		inFile.setLineWrap(true);
		inFile.setEditable(false);
		JPanel inSide = new JPanel(new BorderLayout(5, 5));
		inSide.add(new JScrollPane(inFile, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);

		inCheck = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("FILES_PANEL_EMPTY_CHECKBOX_LABEL"), Settings.getInstance().EMPTY_IN);
		inCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Flips the setting instead of reading the box; the output check box below works
				// the same way.
				Settings.getInstance().EMPTY_IN = !Settings.getInstance().EMPTY_IN;
			}
		});
		inButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("FILES_PANEL_OPEN_FOLDER_BUTTON"));
		inButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Runs the command with the folder's absolute path appended; an IOException
					// from starting the process is only printed.
					Runtime.getRuntime().exec("explorer.exe " + Settings.getInstance().FOLDER_IN.getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		JPanel inSideControls = new JPanel(new GridLayout(2, 1, 5, 5));
		inSideControls.add(inButton);
		inSideControls.add(inCheck);
		// A right inset of 80 pixels keeps the button and check box from spanning the whole width.
		inSideControls.setBorder(new EmptyBorder(0, 0, 0, 80));
		inSide.add(inSideControls, BorderLayout.NORTH);

		mainPanel.add(inSide);

		outTable = new JTable();
		outTable.setModel(new TableModel() {

			@Override
			public void addTableModelListener(TableModelListener l) {
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return String.class;
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public String getColumnName(int c) {
				if (c == 0) {
					return "name";
				} else {
					return "ext";
				}
			}

			@Override
			public int getRowCount() {
				return getInFiles(Settings.getInstance().FOLDER_OUT, outExt).length;
			}

			@Override
			public Object getValueAt(int r, int c) {
				try {
					// Same per-cell listing as the input model, but over FOLDER_OUT and outExt.
					String name = getInFiles(Settings.getInstance().FOLDER_OUT, outExt)[r].getName();
					int dot = name.indexOf('.');
					if (dot < 0) {
						dot = name.length() - 1;
					}
					if (c == 0) {
						return name.substring(0, dot);
					} else {
						return name.substring(dot + 1, name.length());
					}
				} catch (RuntimeException e) {
					return "";
				}
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}

			@Override
			public void removeTableModelListener(TableModelListener l) {
			}

			@Override
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
			}

		});
		outTable.getColumnModel().getColumn(1).setMaxWidth(50);
		outTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mainPanel.add(new JScrollPane(outTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));

		inTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// The selected row index is applied to a fresh listing, so it picks whatever file
				// sits at that position now, which is the row shown as long as the folder has not
				// changed since the table was painted.
				int sel = inTable.getSelectedRow();
				final File[] f = getInFiles(Settings.getInstance().FOLDER_IN, inExt);
				if (sel >= 0 && sel < f.length) {
					final File file = f[sel];
					// Reading runs on a new thread so a large file does not hold up the mouse
					// handler; each release starts another thread.
					new Thread() {
						public void run() {
							// one preview at a time, so two quick clicks do not mix their texts
							synchronized (inFile) {
								try {
									// Reads up to 1024 chars per pass and appends each chunk,
									// until read returns -1 at end of file.
									char[] buff = new char[1024];
									int len = 0;
									inFile.setText("");
									// The reader is closed by try-with-resources; any failure is
									// swallowed, leaving whatever text was appended so far.
									try (FileReader in = new FileReader(file)) {
										while ((len = in.read(buff, 0, buff.length)) >= 0) {
											inFile.append(new String(buff, 0, len));
										}
									}
								} catch (Exception e) {
								}
							}
						};
					}.start();
				} else {
					return;
				}
			}

		});

		outTable.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				int sel = outTable.getSelectedRow();
				final File[] f = getInFiles(Settings.getInstance().FOLDER_OUT, outExt);
				if (sel >= 0 && sel < f.length) {
					final File file = f[sel];
					new Thread() {
						public void run() {
							// Mirrors the input handler, reading into outFile under a lock on that
							// area.
							synchronized (outFile) {
								try {
									char[] buff = new char[1024];
									int len = 0;
									outFile.setText("");
									try (FileReader in = new FileReader(file)) {
										while ((len = in.read(buff, 0, buff.length)) >= 0) {
											outFile.append(new String(buff, 0, len));
										}
									}
								} catch (Exception e) {
								}
							}
						};
					}.start();
				} else {
					return;
				}
			}

		});

		outFile = new JTextArea();
		outFile.setLineWrap(true);
		outFile.setEditable(false);
		JPanel outSide = new JPanel(new BorderLayout(5, 5));
		outSide.add(new JScrollPane(outFile, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		outCheck = new HCPCheckBox(LanguageStrings.getInstance().getStringByName("FILES_PANEL_EMPTY_CHECKBOX_LABEL"), Settings.getInstance().EMPTY_OUT);
		outCheck.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Settings.getInstance().EMPTY_OUT = !Settings.getInstance().EMPTY_OUT;
			}
		});
		outButton = new HCPGreyButton(LanguageStrings.getInstance().getStringByName("FILES_PANEL_OPEN_FOLDER_BUTTON"));
		outButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Runtime.getRuntime().exec("explorer.exe " + Settings.getInstance().FOLDER_OUT.getAbsolutePath());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});
		JPanel outSideControls = new JPanel(new GridLayout(2, 1, 5, 5));
		outSideControls.add(outButton);
		outSideControls.add(outCheck);
		outSideControls.setBorder(new EmptyBorder(0, 0, 0, 80));
		outSide.add(outSideControls, BorderLayout.NORTH);

		mainPanel.add(outSide);

		mainPanel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
	}

	@Override
	public void setVisible(boolean flag) {
		// The tables keep no cached rows, so revalidate and repaint make them list the folders
		// again each time the panel is shown or hidden; exceptions are ignored so the call still
		// reaches super.
		try {
			inTable.revalidate();
			inTable.repaint();
			outTable.revalidate();
			outTable.repaint();
		} catch (Exception e) {
		}
		super.setVisible(flag);
	}

	/**
	 * Returns the plain files in the folder whose upper-cased name ends with any upper-cased entry
	 * of ext; for example "REPORT.Txt" matches "txt", and a name such as "book" matches "ok",
	 * since only the tail is compared.
	 */
	private File[] getInFiles(File folder, final String[] ext) {
		File[] files = folder.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				// Directories are skipped even if their names end with a listed extension.
				if (pathname.isDirectory()) {
					return false;
				}

				for (int i = 0; i < ext.length; i++) {
					String e = ext[i].toUpperCase();
					String p = pathname.getName().toUpperCase();
					if (p.endsWith(e)) {
						return true;
					}
				}
				return false;
			}
		});
		// a missing or unreadable folder lists as no files
		return files != null ? files : new File[0];
	}

	/**
	 * Re-syncs both check boxes with the settings, since their toggling listeners never read the
	 * boxes' own state.
	 */
	public final void reset() {
		inCheck.setSelected(Settings.getInstance().EMPTY_IN);
		outCheck.setSelected(Settings.getInstance().EMPTY_OUT);
	}
}
