/*
 * Swing window that searches each regular file directly inside a folder for the first line
 * containing the typed text, and lists each matching file with that line number. The scan button
 * runs search inside its listener, which reads the path and search fields, marks progress on the
 * button text, and adds matches to the list model that backs the visible list. Typing Delete in
 * the list removes the selected entry.
 */
package scanner;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class Scanner extends JFrame implements ActionListener, KeyListener{
	JButton go;
	DefaultListModel listModel;
	JList list;
	JTextField path, field;
	JLabel txt;
	JPanel panel;
	JScrollPane listScroll;
	public static void main(String[] args) {
		new Scanner();

	}
	public Scanner(){
		go = new JButton("scan");
		listModel = new DefaultListModel();
		list = new JList(listModel);
		path = new JTextField(20);
		field = new JTextField(10);
		txt = new JLabel("0 files");
		panel = new JPanel();
		this.setSize(300,360);
		this.add(panel);
		panel.add(path);
		// The default path is the current folder, written with a backslash separator.
		path.setText(".\\");
		panel.add(field);
		panel.add(go);
		panel.add(txt);
		go.setSize(60,25);
		go.setActionCommand("click");
		go.addActionListener(this);
		this.setVisible(true);
		listScroll = new JScrollPane(list);
		listScroll.setPreferredSize(new Dimension(250,250));
		
		panel.add(listScroll);
		list.addKeyListener(this);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setResizable(false);
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "click"){
			go.setText("working");
			try{
				search();
			}catch(IOException ex){
				JOptionPane.showMessageDialog(this,ex.getMessage(),"ERROR",JOptionPane.ERROR_MESSAGE);
			}
			go.setText("scan");
			go.setEnabled(true);
		}
		
	}
	public void search() throws IOException{
			BufferedReader br;
			File folder = new File(path.getText());
			if (folder.isDirectory() && folder.canRead()){
				File[] files = folder.listFiles();
				String find = field.getText();
				ArrayList<String> results = new ArrayList();
				ArrayList<Integer> lines = new ArrayList();
				float progress;
				for(int i = 0, last = files.length-1; i <= last; i++){
					// Fraction of files done, e.g. 5 files give last = 4 and i = 2 gives 0.5. With
					// one file 0/0 is NaN, so every test fails and the button shows "working.".
					progress = (float)i/last;
					go.setSize(100,25);
					// show progress as trailing dots on the button
					if (progress>0.25)
						if (progress>0.50)
							if (progress>0.75)
								go.setText("working...");
							else
								go.setText("working..");
						else
							go.setText("working.");
					// Forces a repaint now, because search runs inside the listener and ordinary
					// repaints would wait until it returns.
					go.paintImmediately(0, 0, 100, 30);
					// Subfolders are skipped; an unreadable file throws here, which aborts the scan
					// before any result is listed.
					if (files[i].isDirectory())
						continue;
					br = new BufferedReader(new FileReader(files[i]));
					String line = "";
					int num = 0;
					// num is a 1-based line count, so a match on the third line records 3.
					while((line=br.readLine())!=null){
						num++;
						if (line.contains(find)){
							results.add(files[i].getName());
							lines.add(num);
							// Stops at the first match, so each file appears at most once.
							break;
						}
					}
					br.close();
				}
				for (int i = 0; i < results.size(); i++)
					listModel.add(i, results.get(i)+ " :"+lines.get(i));
				// Counts only this scan's matches, not the list's total length.
				txt.setText(results.size()+" files");
			}else{
				// Runs when the path is not a readable folder, and leaves the list unchanged.
				JOptionPane.showMessageDialog(this,"nope.avi","derped",JOptionPane.ERROR_MESSAGE);
			}
		}
	public void keyPressed(KeyEvent e) {
		
	}
	public void keyReleased(KeyEvent e) {
		
	}
	public void keyTyped(KeyEvent e) {
		if (e.getKeyChar() == KeyEvent.VK_DELETE){
			int index = list.getSelectedIndex();
			// An index of -1 means nothing is selected.
			if (index!=-1)
				listModel.removeElementAt(index);
		}
		
	}
}
