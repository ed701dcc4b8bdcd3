/*
 * Lets the user fetch a file from a remote service by a code, either typed in or taken from the
 * "ref=" parameter of a URL, which may arrive as the launching intent's data. The button handler
 * checks the input, disables itself and starts a worker thread. The thread posts the code as a
 * form field, streams the response body into a "zalneza" folder on external storage and reports
 * back through handler messages. The worker writes the fields RemoteFileSize, progress and
 * filePath, and the handler reads them on the UI thread: message 0 updates progress, 1 shows the
 * saved path, and 2 reports failure and re-enables the button.
 */
package com.zalneza.downloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.guohead.sdk.GuoheAdLayout;
import com.guohead.sdk.GuoheAdManager;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Main extends Activity {
    EditText editText1,editText2;
    Button button1;
    TextView textView3;
    ProgressBar progressBar1;
    Handler handler;
    /**
     * Filled from Content-Length; it stays 0 when that header is absent, which keeps progress at
     * 0.
     */
    long RemoteFileSize=0;//目标文件大小
    /**
     * Percent from 0 to 100, matching the progress bar maximum set in onCreate.
     */
    int progress=0;//进度
    /**
     * Full path of the saved file, set just before writing starts and shown once message 1
     * arrives.
     */
    String filePath="";
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		MobclickAgent.onError(this);
        //获取界面对象
        editText1=(EditText)findViewById(R.id.editText1);
        editText2=(EditText)findViewById(R.id.editText2);
        button1=(Button)findViewById(R.id.button1);
        textView3=(TextView)findViewById(R.id.textView3);
        progressBar1=(ProgressBar)findViewById(R.id.progressBar1);
        progressBar1.setVisibility(View.INVISIBLE);
        progressBar1.setMax(100);
        //接受外部传入的数据
        Uri data=getIntent().getData();
        // The incoming URI is copied into the URL field so its ref parameter can be extracted when
        // the button is pressed.
        if(data!=null){
        	editText2.setText(String.valueOf(data));
        }
		//加载果盒广告代码
        //获取广告容器
        LinearLayout layout = (LinearLayout) findViewById(R.id.ad);

		//初始化SDK
		GuoheAdManager.init("YOUR_GUOHE_APP_KEY");
        GuoheAdLayout adLayout = new GuoheAdLayout(this);
        //将adLayout添加到布局layout中
        layout.addView(adLayout);
        //消息处理者
        handler=new Handler(){
        	@Override
            public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		// The handler is created in onCreate, so every case runs on the UI thread; the
        		// worker only sends empty messages with these codes.
        		switch (msg.what) {
        		case 0:
        			//改变进度条
                    progressBar1.setProgress(progress);
			break;
        		case 1://下载完成，显示下载结果
        			button1.setEnabled(true);
        			progressBar1.setProgress(0);
					progressBar1.setVisibility(View.INVISIBLE);
					textView3.setText(getString(R.string.su1)+filePath+getString(R.string.su2));
					// Tapping the result asks whatever app handles the "application/x-bittorrent"
					// type to open the saved file.
					textView3.setOnClickListener(new android.view.View.OnClickListener(){
						
						public void onClick(View v) {
							Intent i=new Intent();
							i.setAction(Intent.ACTION_VIEW);
							File f=new File(filePath);
							i.setDataAndType(Uri.fromFile(f),"application/x-bittorrent");
							startActivity(i);
						}
						
					});
			break;
        		case 2://提交失败
        			Toast.makeText(Main.this, R.string.errcode, Toast.LENGTH_LONG).show();
        			button1.setEnabled(true);
        			progressBar1.setVisibility(View.INVISIBLE);	
   			break;   		
            	default:
            		break;
            	}
            }
        };
        button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String code=String.valueOf(editText1.getText());
				String url=editText2.getText().toString();
				// Both fields empty shows nocode; a typed code takes priority over the URL.
				if(code.equals("")&&url.equals("")){
					Toast.makeText(Main.this, R.string.nocode, Toast.LENGTH_LONG).show();
				}else{
					if(code.equals("")){
						// Example: a URL ending in "?ref=abc123" yields code "abc123"; the capture
						// runs up to the next whitespace.
						Pattern p=Pattern.compile("ref=([^\\s]+)");
						Matcher match=p.matcher(url);
						if(match.find()){
							code=match.group(1);
						}else{
							Toast.makeText(Main.this, R.string.urlerr, Toast.LENGTH_LONG).show();
							return;
						}
						} 
					//final是为了fcode(final修饰的变量)能被线程使用
					final String fcode=code;
					// The button stays disabled until message 1 or 2 re-enables it, so only one
					// download runs from this screen at a time.
					button1.setEnabled(false);
					progressBar1.setVisibility(View.VISIBLE);
					//线程必须使用new+实例化+start()
					new Thread(){
						@Override
						public void run(){							
							// The endpoint can be overridden with the fetch.url system property;
							// otherwise the built-in address is used.
							String url= System.getProperty("fetch.url", "http://www.zalneza.com/fetch.php");
							System.out.println(url);
							//提交数据
							HttpPost httppost= new HttpPost(url); 
							//添加提交参数
							List<NameValuePair> params = new ArrayList<NameValuePair>(); 
							params.add(new BasicNameValuePair("code",fcode)); 
							
							InputStream is=null;
							FileOutputStream fop=null;
							DefaultHttpClient client=new DefaultHttpClient();
							try { 
								httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
								HttpResponse resp = client.execute(httppost);
								
								System.out.println("状态码" + resp.getStatusLine().getStatusCode()); 
								//使用正则表达式来取得下载的文件名
								Header head=resp.getFirstHeader("Content-Disposition");
								// A response without Content-Disposition counts as failure before
								// the status code is even checked.
								if(head==null){
									handler.sendEmptyMessage(2);
								}else{
									String Disposition=head.getValue();
									// Example: 'attachment; filename="a.torrent"' gives
									// "a.torrent"; quotes are optional and the name stops at
									// whitespace, a quote or a semicolon. With no match, filename
									// stays empty.
									Pattern p=Pattern.compile("filename=\"?([^\\s\";]+)");
									Matcher match=p.matcher(Disposition);
									String filename="";
									if(match.find()){
										filename=match.group(1);
									}
									// 判断是否存在连接，如果存在获取连接并下载文件 
									//获取文件的大小
									Header h=resp.getFirstHeader("Content-Length");
									// A non-numeric length throws, and the catch turns that into
									// message 2.
									RemoteFileSize=h==null?0:Long.parseLong(h.getValue()); 
									if (resp.getStatusLine().getStatusCode()== 200) { 
										is=resp.getEntity().getContent(); 
										byte[] buf=new byte[1024]; 
										File path=new File(Environment.getExternalStorageDirectory(),"zalneza");
										if(!path.exists()){
											path.mkdir();
										}
										filePath=path+"/"+filename;
										fop=new FileOutputStream(filePath);
										long readSize=0;
										while(true){
											int len=is.read(buf, 0,1024);
											if (len <= 0) {
											break;
											}
											fop.write(buf, 0, len); 
											//计算已经下载的大小
											readSize +=len;
											// Example: 51200 of 204800 bytes gives
											// 51200*100/204800 = 25; the product is computed in
											// long, so large files do not overflow. One progress
											// message is sent per chunk of up to 1024 bytes.
											progress=RemoteFileSize>0?(int) (readSize*100/RemoteFileSize):0; 
											handler.sendEmptyMessage(0);
											}
										//一定要关闭输入流
										is.close(); 
										fop.close();
										// Both streams are closed before completion is signalled,
										// so the file is fully written when the user taps to open
										// it.
										handler.sendEmptyMessage(1);
									}else{
										handler.sendEmptyMessage(2);
									}
								}
								
						} catch (Exception e) { 
							// Any exception, from the network, parsing or file writing, ends with
							// message 2.
							e.printStackTrace(); 
							//出错时恢复界面
							handler.sendEmptyMessage(2);
						} finally {
							// On success the streams are already closed; any exception from
							// closing them here is swallowed.
							try { if(fop!=null) fop.close(); if(is!=null) is.close(); } catch (Exception e) { }
							// Releases the client's connections whether the request succeeded or
							// failed.
							client.getConnectionManager().shutdown();
						}
					} 
				}.start();
			  }
			}
    	});
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent gets matching resume and pause calls for this
		// activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Paired with GuoheAdManager.init in onCreate.
    	GuoheAdManager.finish(this);
    }
    
}
