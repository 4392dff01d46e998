/*
 * Reads a parameter text file and passes its contents to Jpype.ws. It then parses a JSON settings
 * file and drives feature identification for nine kinds of weather system. For each kind,
 * run_operation goes through the level keys under "weather_system" and skips any level whose "run"
 * is not "true". For each remaining level it builds an identifier from that level's settings. It
 * then steps model start times from time_begin to time_end and lead times from dtime_begin to
 * dtime_end. At each step it loads a wind (VectorData) or grid (GridData) file, calls identify,
 * and writes four outputs under output_dir_root/<kind>/<level>/. A failure at a single step is
 * printed and the loop moves on.
 */
import basic.GridData;
import basic.MyMath;
import basic.VectorData;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Map;

import dratero.SConvergenceLine;
import dratero.SHighLowPressure;
import dratero.SJet;
import dratero.SShear;
import dratero.SSouthAsiaHigh;
import dratero.SSubtropicalHigh;
import dratero.STrough;
import dratero.STrough_reverse;
import dratero.SVortex;
import dratero.WeatherSystems;

public class MesoTest {

	public static void main(String[] args) throws Exception {
		File f = new File("H:/task/develop/java/sysIdentify/para_json.txt");
		FileInputStream input =new FileInputStream(f);
		// The buffer is sized from available(), and the text is taken from this one read call.
		byte[] d = new byte[input.available()];
		input.read(d);
		input.close();
		// new String(byte[]) decodes with the platform default charset, and so does the settings
		// text below.
		String para = new String(d);
		Jpype.ws(para);

		//读取特征要素识别参数
		args= new String[]{"set_json.txt"};
		// args was just replaced, so this loop always prints set_json.txt; arguments given on the
		// command line play no part.
		for(int c =0;c<args.length;c++){
			System.out.println(args[c]);
		}
		// Printing the array object itself gives Java's default array text, not the file name it
		// holds.
		System.out.println(args) ;

	    // A relative name, so the settings file is looked up in the process working directory.
	    File file = new File(args[0]);
	    FileInputStream set_input =new FileInputStream(file);
	    byte[] data = new byte[set_input.available()];
	    set_input.read(data);
	    set_input.close();
	    String para_str = new String(data);
		//解析json字符串
		Map para_map =null;
		try{
			// fastjson's JSONObject implements Map, and nested objects also come back as
			// JSONObject, which is what lets run_operation cast sections to Map.
			para_map = JSONObject.parseObject(para_str);
		}
		//异常处理
		catch(Exception e){
			// On a parse error para_map stays null, so main returns without running any
			// identification.
			System.out.println("set_json format wrong");

		}
		//识别操作
		if(para_map !=null){
			run_operation(para_map);
		}
	}
	
	/**
	 * Every setting is cast with (String), so numbers in the JSON must be written as strings such
	 * as "6"; a bare JSON number here throws ClassCastException and stops the whole run.
	 */
	private static void run_operation(Map para_map){
		// Reused as scratch for every numeric setting: it is read as text first and parsed on the
		// next step.
		String strValue="";
		//模式数据读取根目录
		String input_wind_dir_mode = (String) para_map.get("input_wind_dir_mode");
		String input_height_dir_mode = (String) para_map.get("input_height_dir_mode");
		String input_presure_dir_mode =(String) para_map.get("input_presure_dir_mode");
		//特征要素识别结果输出根目录
		String output_dir_root = (String) para_map.get("output_dir_root");
		//模式开始时刻
		strValue = (String) para_map.get("time_begin");
		// The same Calendar object is the starting point for every block below; each block clones
		// it rather than advancing it.
		Calendar time_begin = MyMath.getCalendarFromString(strValue);
		strValue = (String) para_map.get("time_end");
		//模式结束时刻
		Calendar time_end = MyMath.getCalendarFromString(strValue);
		strValue = (String) para_map.get("time_step");
		//模式时间间隔
		int time_step = Integer.parseInt(strValue);
		strValue = (String) para_map.get("dtime_begin");
		//开始时效
		int dtime_begin = Integer.parseInt(strValue);
		strValue = (String) para_map.get("dtime_end");
		//结束时效
		int dtime_end =  Integer.parseInt(strValue);
		strValue = (String) para_map.get("dtime_step");
		//时效间隔
		int dtime_step = Integer.parseInt(strValue);
		
		//读取各系统参数
		Map para_weather_system =(Map) para_map.get("weather_system");
		
////////////////////////////////////Convergence_line////////////////////////////////////////////////////////
		//辐合线识别参数
		Map para_conver = (Map) para_weather_system.get("convergence_line");
		// Keys are level strings such as "850"; a key that is not an integer makes parseInt throw
		// and stops the run. Each of the nine system keys looked up below must be present, because
		// keySet() on a missing section throws and skips every later block.
		for( Object key_obj : para_conver.keySet()){
			String str_level = (String) key_obj;
			int level = Integer.parseInt(str_level);
			//每层的识别参数
			Map para_level =(Map) para_conver.get(str_level);
			String run = (String) para_level.get("run");
			// The comparison ignores case, so "TRUE" or "True" runs the level and any other text
			// skips it. A level with no "run" entry throws NullPointerException.
			if(run.toLowerCase().equals("true")==false) continue;			
			String resolution = (String) para_level.get("resolution");
			strValue = (String) para_level.get("smooth_times");
			int smooth_times = Integer.parseInt(strValue);
			strValue = (String) para_level.get("min_size");
			float min_size = Float.parseFloat(strValue);
			// The identifier is built once per level and reused for every start time and lead time
			// of that level.
			SConvergenceLine operation = new SConvergenceLine(resolution,smooth_times,level,min_size);
			
			//要素识别业务流程总体框架
			String dir = input_wind_dir_mode.replace("LLL",str_level);
			// A clone is needed because time0 is advanced in place below; without it, time_begin
			// itself would move and the next level or system would start late or not at all.
			Calendar time0 = (Calendar) time_begin.clone();
			String output_result_dir=output_dir_root + "/convergence_line/" + str_level + "/";
			// Output file names come from this template passed through the same MyMath.getPath
			// call as the input path, so each output name follows its start time and lead time.
			String fileName_model = "YYMMDDHH.TTT";
			while(true){
				// The end time is inclusive. With begin 00, end 12 and time_step 6 the start times
				// are 00, 06 and 12. A time_step of zero or less never passes time_end and loops
				// forever.
				if(time0.after(time_end)) break;
				// Lead times are inclusive too: 0 to 24 with step 12 gives 0, 12 and 24. A
				// dtime_step of zero never ends this loop.
				for(int dtime = dtime_begin;dtime<=dtime_end;dtime+=dtime_step){
					String path = MyMath.getPath(dir,time0,dtime);
					String fileName = MyMath.getPath(fileName_model, time0, dtime);
					// Each step has its own try, so an unreadable input file or a failing write
					// only prints the message and moves on to the next lead time.
					try{
						VectorData wind = new VectorData(path);
						WeatherSystems ws_result = operation.identify(wind, time0, dtime);
						// The same result is written four ways, into the json, feature, id and
						// value subfolders, all under the same file name.
						ws_result.writeFeatures_to_json(output_result_dir+"json/"+fileName);
						ws_result.writeFeatures(output_result_dir+"feature/"+fileName);
						ws_result.writeIds(output_result_dir+"id/"+fileName);
						ws_result.writeValues(output_result_dir+"value/"+fileName);
						System.out.println("convergence_line has been output to "+output_result_dir+"feature/"+fileName);
					} catch(Exception e) { System.out.println(e.getMessage()); }
				}
				// Calendar.HOUR adds whole hours, so time_step is in hours.
				time0.add(Calendar.HOUR, time_step);
			}			
		}

////////////////////////////////////Reverse trough///////////////////////////////////////////////////////////
		//倒槽识别参数
		Map para_Rtrough = (Map) para_weather_system.get("trough_reverse");
		for( Object key_obj : para_Rtrough.keySet()){
			String str_level = (String) key_obj;
			int level = Integer.parseInt(str_level);
			Map para_level =(Map) para_Rtrough.get(str_level);
			String run = (String) para_level.get("run");
			if(run.toLowerCase().equals("true")==false) continue;
			
			String resolution = (String) para_level.get("resolution");
			strValue = (String) para_level.get("smooth_times");
			int smooth_times = Integer.parseInt(strValue);
			strValue = (String) para_level.get("min_size");
			float min_size = Float.parseFloat(strValue);
			// This identifier gets no level, and the input below is the pressure template with no
			// "LLL" replacement. Every enabled level key therefore reads the same files, and only
			// the output folder differs by level.
			STrough_reverse operation = new STrough_reverse(resolution,smooth_times,min_size);
			
			//要素识别业务流程总体框架
			String dir = input_presure_dir_mode;
			Calendar time0 = (Calendar) time_begin.clone();
			String output_result_dir=output_dir_root +"/trough_reverse/" + str_level +"/";
			String fileName_model = "YYMMDDHH.TTT";
			while(true){
				if(time0.after(time_end)) break;
				for(int dtime = dtime_begin;dtime<=dtime_end;dtime+=dtime_step){
					String path = MyMath.getPath(dir,time0,dtime);
					String fileName = MyMath.getPath(fileName_model, time0, dtime);
					try{
						// The grid is loaded from the pressure template even though the variable
						// is named height.
						GridData height = new GridData(path);
						WeatherSystems ws_result = operation.identify(height, time0, dtime);
						ws_result.writeFeatures_to_json(output_result_dir+"json/"+fileName);
						ws_result.writeFeatures(output_result_dir+"feature/"+fileName);
						ws_result.writeIds(output_result_dir+"id/"+fileName);
						ws_result.writeValues(output_result_dir+"value/"+fileName);
						System.out.println("trough_reverse has been output to "+output_result_dir+"feature/"+fileName);
					} catch(Exception e) { System.out.println(e.getMessage()); }
				}
				time0.add(Calendar.HOUR, time_step);
			}
		}
////////////////////////////////////Vortex////////////////////////////////////////////////////////////////


		//涡旋识别参数
		Map para_vortex = (Map) para_weather_system.get("vortex");
		for( Object key_obj : para_vortex.keySet()){
			String str_level = (String) key_obj;
			int level = Integer.parseInt(str_level);
			Map para_level =(Map) para_vortex.get(str_level);
			String run = (String) para_level.get("run");
			if(run.toLowerCase().equals("true")==false) continue;
			String resolution = (String) para_level.get("resolution");
			strValue = (String) para_level.get("smooth_times");
			int smooth_times = Integer.parseInt(strValue);
			strValue = (String) para_level.get("min_size");
			float min_size = Float.parseFloat(strValue);
			// Vortices are found from wind data of the level, as with convergence lines.
			SVortex operation = new SVortex(resolution,smooth_times,level,min_size);
			
			//要素识别业务流程总体框架
			String dir = input_wind_dir_mode.replace("LLL",str_level);
			Calendar time0 = (Calendar) time_begin.clone();
			String output_result_dir=output_dir_root+"/vortex/"+str_level+"/";
			String fileName_model = "YYMMDDHH.TTT";
			while(true){
				if(time0.after(time_end)) break;
				for(int dtime = dtime_begin;dtime<=dtime_end;dtime+=dtime_step){
					String path = MyMath.getPath(dir,time0,dtime);
					String fileName = MyMath.getPath(fileName_model, time0, dtime);
					try{
						VectorData wind = new VectorData(path);
						WeatherSystems ws_result = operation.identify(wind, time0, dtime);
						ws_result.writeFeatures_to_json(output_result_dir+"json/"+fileName);
						ws_result.writeFeatures(output_result_dir+"feature/"+fileName);
						ws_result.writeIds(output_result_dir+"id/"+fileName);
						ws_result.writeValues(output_result_dir+"value/"+fileName);
						System.out.println("vortex has been output to "+output_result_dir+"feature/"+fileName);
					} catch(Exception e) { 
						System.out.println(e.getMessage());
					}
				}
				time0.add(Calendar.HOUR, time_step);
			}
		}

////////////////////////////////////SouthAsia high////////////////////////////////////////////////////////
		
		//南亚高压识别参数
		Map para_southAsiaHigh = (Map) para_weather_system.get("southAsiaHigh");
		for( Object key_obj : para_southAsiaHigh.keySet()){
			String str_level = (String) key_obj;
			int level = Integer.parseInt(str_level);
			Map para_level =(Map) para_southAsiaHigh.get(str_level);
			String run = (String) para_level.get("run");
			if(run.toLowerCase().equals("true")==false) continue;
			strValue = (String) para_level.get("smooth_times");
			int smooth_times = Integer.parseInt(strValue);
			strValue = (String) para_level.get("min_size");
			float min_size = Float.parseFloat(strValue);
			strValue = (String) para_level.get("sn_height");
			float sn_height = Float.parseFloat(strValue);
			// No "resolution" is read for this system; the first argument is the fixed text "low".
			// "sn_height" is its extra threshold.
			SSouthAsiaHigh operation = new SSouthAsiaHigh("low",smooth_times, level, min_size, sn_height);
			
			//要素识别业务流程总体框架
			String dir = input_height_dir_mode.replace("LLL",str_level);
			Calendar time0 = (Calendar) time_begin.clone();
			String output_result_dir = output_dir_root +"/southAsiaHigh/" + str_level + "/";
			String fileName_model = "YYMMDDHH.TTT";
			while(true){
				if(time0.after(time_end)) break;
				for(int dtime = dtime_begin;dtime<=dtime_end;dtime+=dtime_step){
					String path = MyMath.getPath(dir,time0,dtime);
					String fileName = MyMath.getPath(fileName_model, time0, dtime);
					try{
						GridData grid = new GridData(path);
						WeatherSystems ws_result = operation.identify(grid, time0, dtime);
						ws_result.writeFeatures_to_json(output_result_dir+"json/"+fileName);
						ws_result.writeFeatures(output_result_dir+"feature/"+fileName);
						ws_result.writeIds(output_result_dir+"id/"+fileName);
						ws_result.writeValues(output_result_dir+"value/"+fileName);	
						System.out.println("southAsiaHigh has been output to "+output_result_dir+"feature/"+fileName);
					} catch(Exception e) { System.out.println(e.getMessage()); }
				}
				time0.add(Calendar.HOUR, time_step);
			}
		}
		
////////////////////////////////////Low Latitude(subtropical) high////////////////////////////////////////////////////////
        
		//副热带高压识别参数
		Map para_subtropicalhigh = (Map) para_weather_system.get("subTropicalHigh");
		for( Object key_obj : para_subtropicalhigh.keySet()){
			String str_level = (String) key_obj;
			int level = Integer.parseInt(str_level);
			Map para_level =(Map) para_subtropicalhigh.get(str_level);
			String run = (String) para_level.get("run");
			if(run.toLowerCase().equals("true")==false) continue;
			strValue = (String) para_level.get("smooth_times");
			int smooth_times = Integer.parseInt(strValue);
			strValue = (String) para_level.get("min_size");
			float min_size = Float.parseFloat(strValue);
			strValue = (String) para_level.get("sufficient_height");
			float sufficient_height = Float.parseFloat(strValue);
			strValue = (String) para_level.get("necessary_height");
			float necessary_height = Float.parseFloat(strValue);
			// Like the block above, this uses the fixed "low" and reads height data, but takes two
			// thresholds, "sufficient_height" and "necessary_height".
			SSubtropicalHigh operation = new SSubtropicalHigh("low",smooth_times, level, min_size, sufficient_height,necessary_height);
			
			//要素识别业务流程总体框架
			String dir = input_height_dir_mode.replace("LLL",str_level);
			Calendar time0 = (Calendar) time_begin.clone();
			String output_result_dir = output_dir_root + "/subTropicalHigh/" + str_level + "/";
			String fileName_model = "YYMMDDHH.TTT";
			while(true){
				if(time0.after(time_end)) break;
				for(int dtime = dtime_begin;dtime<=dtime_end;dtime+=dtime_step){
					String path = MyMath.getPath(dir,time0,dtime);
					String fileName = MyMath.getPath(fileName_model, time0, dtime);
					try{
						GridData grid = new GridData(path);
						WeatherSystems ws_result = operation.identify(grid, time0, dtime);
						ws_result.writeFeatures_to_json(output_result_dir+"json/"+fileName);
						ws_result.writeFeatures(output_result_dir+"feature/"+fileName);
						ws_result.writeIds(output_result_dir+"id/"+fileName);
						ws_result.writeValues(output_result_dir+"value/"+fileName);	
						System.out.println("subTropicalHigh has been output to "+output_result_dir+"feature/"+fileName);
					} catch(Exception e) { System.out.println(e.getMessage()); }
				}
				time0.add(Calendar.HOUR, time_step);
			}
		}

////////////////////////////////////high////////////////////////////////////////////////////////////////
		
		//高、低压识别参数
		Map para_highlow = (Map) para_weather_system.get("highLowPressure");
		for( Object key_obj : para_highlow.keySet()){
			String str_level = (String) key_obj;
			int level = Integer.parseInt(str_level);
			Map para_level =(Map) para_highlow.get(str_level);
			String run = (String) para_level.get("run");
			if(run.toLowerCase().equals("true")==false) continue;
			String resolution = (String) para_level.get("resolution");
			strValue = (String) para_level.get("smooth_times");
			int smooth_times = Integer.parseInt(strValue);
			strValue = (String) para_level.get("min_size");
			float min_size = Float.parseFloat(strValue);
			strValue = (String) para_level.get("grade_interval");
			float grade_interval = Float.parseFloat(strValue);
			// "grade_interval" is an extra setting only this system reads.
			SHighLowPressure operation = new SHighLowPressure(resolution,smooth_times,level,min_size, grade_interval);
			
			//要素识别业务流程总体框架
			String dir = "";
			// Level key "0" selects the pressure template unchanged. Any other level reads height
			// files with "LLL" replaced, for example "500" for the 500 level.
			if(level==0) dir = input_presure_dir_mode;
			else{
				dir = input_height_dir_mode.replace("LLL",str_level);
			}
			Calendar time0 = (Calendar) time_begin.clone();
			String output_result_dir=output_dir_root + "/highlowpressure/" +str_level + "/";
			String fileName_model = "YYMMDDHH.TTT";
			while(true){
				if(time0.after(time_end)) break;
				for(int dtime = dtime_begin;dtime<=dtime_end;dtime+=dtime_step){
					String path = MyMath.getPath(dir,time0,dtime);
					String fileName = MyMath.getPath(fileName_model, time0, dtime);
					try{
						GridData grid = new GridData(path);
						// A grid with no data skips to the next lead time without writing output.
						// The continue applies to the lead-time loop even though it sits inside
						// the try.
						if(grid.dat==null) continue;
						WeatherSystems ws_result = operation.identify(grid, time0, dtime);
						ws_result.writeFeatures_to_json(output_result_dir+"json/"+fileName);
						ws_result.writeFeatures(output_result_dir+"feature/"+fileName);
						ws_result.writeIds(output_result_dir+"id/"+fileName);
						ws_result.writeValues(output_result_dir+"value/"+fileName);
						System.out.println("highlowpressure has been output to "+output_result_dir+"feature/"+fileName);
					} catch(Exception e) { System.out.println(e.getMessage()); }
				}
				time0.add(Calendar.HOUR, time_step);
			}
		}

////////////////////////////////////jet////////////////////////////////////////////////////////////////////
		
		//急流识别参数
		Map para_jet = (Map) para_weather_system.get("jet");
		for( Object key_obj : para_jet.keySet()){
			String str_level = (String) key_obj;
			int level = Integer.parseInt(str_level);
			Map para_level =(Map) para_jet.get(str_level);
			String run = (String) para_level.get("run");
			if(run.toLowerCase().equals("true")==false) continue;
			String resolution = (String) para_level.get("resolution");
			strValue = (String) para_level.get("smooth_times");
			int smooth_times = Integer.parseInt(strValue);
			strValue = (String) para_level.get("min_size");
			float min_size = Float.parseFloat(strValue);
			strValue = (String) para_level.get("jet_min_speed");
			float jet_min_speed = Float.parseFloat(strValue);
			String only_south_jet = (String) para_level.get("only_south_jet");
			boolean osj = false;
			// Only the text "true", in any case, turns on osj; any other value leaves it false. A
			// missing "only_south_jet" entry throws NullPointerException and stops the run.
			if(only_south_jet.toLowerCase().equals("true")==true) osj = true;			
			// This constructor takes the most settings of any block: resolution, smoothing, level,
			// minimum size, the "jet_min_speed" threshold and the osj flag.
			SJet operation = new SJet(resolution,smooth_times,level,min_size,jet_min_speed,osj);
			
			//要素识别业务流程总体框架
			String dir = input_wind_dir_mode.replace("LLL",str_level);
			Calendar time0 = (Calendar) time_begin.clone();
			String output_result_dir=output_dir_root + "/jet/"+str_level+"/";
			String fileName_model = "YYMMDDHH.TTT";
			while(true){
				if(time0.after(time_end)) break;
				for(int dtime = dtime_begin;dtime<=dtime_end;dtime+=dtime_step){
					String path = MyMath.getPath(dir,time0,dtime);
					String fileName = MyMath.getPath(fileName_model, time0, dtime);
					try{
						// The jet is identified from wind data of the level.
						VectorData wind = new VectorData(path);
						WeatherSystems ws_result = operation.identify(wind, time0, dtime);
						ws_result.writeFeatures_to_json(output_result_dir+"json/"+fileName);
						ws_result.writeFeatures(output_result_dir+"feature/"+fileName);
						ws_result.writeIds(output_result_dir+"id/"+fileName);
						ws_result.writeValues(output_result_dir+"value/"+fileName);
						System.out.println("jet has been output to "+output_result_dir+"feature/"+fileName);
					} catch(Exception e) { System.out.println(e.getMessage()); }
				}
				time0.add(Calendar.HOUR, time_step);
			}
		}

////////////////////////////////////trough////////////////////////////////////////////////////////
        
		//槽识别参数
		Map para_trough = (Map) para_weather_system.get("trough");
		for( Object key_obj : para_trough.keySet()){
			String str_level = (String) key_obj;
			int level = Integer.parseInt(str_level);
			Map para_level =(Map) para_trough.get(str_level);
			String run = (String) para_level.get("run");
			if(run.toLowerCase().equals("true")==false) continue;
			String resolution = (String) para_level.get("resolution");
			strValue = (String) para_level.get("smooth_times");
			int smooth_times = Integer.parseInt(strValue);
			strValue = (String) para_level.get("min_size");
			float min_size = Float.parseFloat(strValue);
			// Troughs use the same four settings as convergence lines, but they are identified
			// from height data.
			STrough operation = new STrough(resolution,smooth_times,level,min_size);
			//要素识别业务流程总体框架
			String dir = input_height_dir_mode.replace("LLL",str_level);
			Calendar time0 = (Calendar) time_begin.clone();
			String output_result_dir = output_dir_root + "/trough/" + str_level + "/";
			String fileName_model = "YYMMDDHH.TTT";
			while(true){
				if(time0.after(time_end)) break;
				for(int dtime = dtime_begin;dtime<=dtime_end;dtime+=dtime_step){
					String path = MyMath.getPath(dir,time0,dtime);
					String fileName = MyMath.getPath(fileName_model, time0, dtime);
					try{
						// The height file comes from the template with this level substituted,
						// unlike the reverse trough block, which reads pressure.
						GridData height = new GridData(path);
						WeatherSystems ws_result = operation.identify(height, time0, dtime);
						ws_result.writeFeatures_to_json(output_result_dir+"json/"+fileName);
						ws_result.writeFeatures(output_result_dir+"feature/"+fileName);
						ws_result.writeIds(output_result_dir+"id/"+fileName);
						ws_result.writeValues(output_result_dir+"value/"+fileName);
						System.out.println("trough has been output to "+output_result_dir+"feature/"+fileName);
					} catch(Exception e) { System.out.println(e.getMessage()); }
				}
				time0.add(Calendar.HOUR, time_step);
			}
		}
////////////////////////////////////shear line////////////////////////////////////////////////////////
		
		//切变识别参数
		Map para_shear = (Map) para_weather_system.get("shear");
		for( Object key_obj : para_shear.keySet()){
			String str_level = (String) key_obj;
			int level = Integer.parseInt(str_level);
			Map para_level =(Map) para_shear.get(str_level);
			String run = (String) para_level.get("run");
			if(run.toLowerCase().equals("true")==false) continue;
			String resolution = (String) para_level.get("resolution");
			strValue = (String) para_level.get("smooth_times");
			int smooth_times = Integer.parseInt(strValue);
			strValue = (String) para_level.get("min_size");
			float min_size = Float.parseFloat(strValue);
			// Shear uses the same four settings as troughs, but it reads wind data for the level.
			SShear operation = new SShear(resolution,smooth_times, level, min_size);
			
			//要素识别业务流程总体框架
			String dir = input_wind_dir_mode.replace("LLL",str_level);
			Calendar time0 = (Calendar) time_begin.clone();
			String output_result_dir=output_dir_root + "/shear/" + str_level + "/";
			String fileName_model = "YYMMDDHH.TTT";
			while(true){
				if(time0.after(time_end)) break;
				for(int dtime = dtime_begin;dtime<=dtime_end;dtime+=dtime_step){
					String path = MyMath.getPath(dir,time0,dtime);
					String fileName = MyMath.getPath(fileName_model, time0, dtime);
					try{
						// The wind file comes from the wind template with "LLL" replaced by this
						// level key.
						VectorData wind = new VectorData(path);
						WeatherSystems ws_result = operation.identify(wind, time0, dtime);
						ws_result.writeFeatures_to_json(output_result_dir+"json/"+fileName);
						ws_result.writeFeatures(output_result_dir+"feature/"+fileName);
						ws_result.writeIds(output_result_dir+"id/"+fileName);
						ws_result.writeValues(output_result_dir+"value/"+fileName);
						System.out.println("shear has been output to "+output_result_dir+"feature/"+fileName);
					} catch(Exception e) { System.out.println(e.getMessage()); }
				}
				// This is the last block, so once its levels finish, run_operation returns and
				// main ends.
				time0.add(Calendar.HOUR, time_step);
			}
		}
		
	}
	
}
