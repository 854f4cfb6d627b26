/*
 * Builds a widget tree from a binary resource read through DataInputStream. The stream holds
 * comma-terminated image paths to pre-cache, a form mode byte, a spare byte, the design width and
 * height, then widget records until an empty type name or end of data. Positions and sizes are
 * scaled from the design size to the screen size. Each non-Form widget is appended to the form
 * from the latest Form record. In mode 1 forms become items of one Menu; otherwise each Form
 * record makes a new Menu2 and the last one is returned. Navigator, screen size, cache count and
 * current form are static and shared across loads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

/**
 * 
 * 该类实现从文件加载表单的功能
 */
public final class ScreenLoader {

    private static int formMode = 0; //当前正在读取的表单类型
    private static Widget currentForm;
    private static int screenWidth;
    private static int screenHeight;
    private static Listener navigator;
    /**
     * Parallel with cacheValues: slot i holds the raw path whose image is in cacheValues[i], and
     * slots below cacheCount are in use.
     */
    private String[] cacheKeys = new String[1024]; //缓存图片的路径
    private com.a.a.d.Image[] cacheValues = new com.a.a.d.Image[1024]; //缓存的图片
    private static int cacheCount = 0; //缓存项数
    private static ImageSource resourceProvider;
    
    private static ScreenLoader instance;

    
    private ScreenLoader(Listener handler) {
        navigator = handler;
    }
    
    /**
     * An empty path gives null. With a provider, backslashes become slashes before loading;
     * without one, the raw path is looked up, matching the keys readForm stores.
     */
    private com.a.a.d.Image findResource(final String path) {
        com.a.a.d.Image result = null;
        int pos = -1;
        if (path.length() > 0) {
            if (resourceProvider != null) {
                result = resourceProvider.loadImage(path.replace('\\', '/'));
            } else ////没有图片提供者时从缓存中读取图片
            {
                pos = cacheIndex(path);
                result = (pos == -1) ? null : cacheValues[pos];
            }
        }
        return result;
    }

    /** The first cache slot holding key, or -1. */
    private int cacheIndex(final String key) {
        for (int i = 0; i < cacheCount; i++) {
            if (key.equals(cacheKeys[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 加载图片资源，路径不超过4个字符时返回null
     * @param resourceName
     * @return 
     */
    private static com.a.a.d.Image loadResource(final String resourceName) {
        com.a.a.d.Image result = null;
        try {
            // Paths of four characters or fewer, such as "a.pn", are skipped, while "a.png" is
            // loaded. A failed load is printed and yields null.
            if (resourceName.length() > 4) {
                result = com.a.a.d.Image.createImage(resourceName);
           }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }

    private Widget readForm(final DataInputStream dis) 
    {
    	Widget result = null;
      
        try 
        {
        	////读取“预缓存-图片资源”
            final String str = dis.readUTF();
            int start = 0;
            for (int i = 0; i < str.length(); ++i) {
                if (str.charAt(i) == ',') {
                    final String key = str.substring(start, i);
                    // Only comma-terminated paths count. Empty ones, duplicates, paths past 1024
                    // entries, and all paths when a provider is set are skipped.
                    if (key.length() > 0 && cacheCount < cacheKeys.length && resourceProvider == null && cacheIndex(key) == -1) {
                        cacheKeys[cacheCount] = key;
                        cacheValues[cacheCount] = loadResource(key.replace('\\', '/'));
                        ++cacheCount;
                    }
                    start = i + 1;
                }
            }
        
            ////获取当前表单的具体类型
            formMode = (int) dis.readByte();
            
            ////获取保留字节
            dis.readByte();
            
            short specWidth, specHeight;
            
            specWidth = dis.readShort(); //The original screen width
            
            // A size already set, by initScreenSize or an earlier file, is kept; otherwise this
            // file's design size is used, which makes the scale 1.
            if (screenWidth == 0)
                screenWidth = specWidth;
          
            specHeight = dis.readShort(); //The original screen height
            
            if (screenHeight == 0)
                screenHeight = specHeight;
 
            if (formMode == 1)
                currentForm = new Menu((((specWidth << 12) * screenWidth / specWidth) >> 12), ((specHeight << 12) * screenHeight / specHeight) >> 12);
           
            
            Menu2 subMenuParent = null;
            Widget newWidget = null;
            String name = "";
    
            while (!(name = dis.readUTF()).equals("")) 
            { 
                // Every field below is read in this fixed order for every record, whether or not
                // the widget type uses it, so the stream stays aligned.
                int x = ((dis.readShort() << 12) * screenWidth / specWidth) >> 12;
                int y = ((dis.readShort() << 12) * screenHeight / specHeight) >> 12;
                int width = ((dis.readShort() << 12) * screenWidth / specWidth) >> 12;
                int height = ((dis.readShort() << 12) * screenHeight / specHeight) >> 12;
                String itemText = dis.readUTF();
                String itemLabel = dis.readUTF();
                String command = dis.readUTF();
                int backgroundColor = dis.readInt();
                boolean visible = dis.readBoolean();
                boolean bordered = dis.readBoolean();
                int borderColor = dis.readInt();
                int foreground = dis.readInt();
                int focusColor = dis.readInt();
                int focusBackgroundColor = dis.readInt();
                int group = dis.readShort();
                String normalImage = dis.readUTF();
                String focusImage = dis.readUTF();
                int normalImageAlign = dis.readShort();
                int selectedImageAlign = dis.readShort();
                int alignment = dis.readByte();
                int textAlign = dis.readByte();
                
                // An unrecognised name leaves newWidget as the previous record's widget, which
                // then receives this record's fields. If it is the first record, newWidget is null
                // and the load returns null.
                if (name.equals("Label")) {
                    newWidget = new Label(itemText, x, y, width, height);
                } else if (name.equals("Button")) {
                    newWidget = new Button2(itemText, x, y, width, height);
                    ((Button2) newWidget).setNavigator(navigator);
                } else if (name.equals("ComboBox")) {
                    newWidget = new ComboBox(subMenuParent, itemText, x, y, width, height);
                    ((ComboBox) newWidget).setNavigator(navigator);
                } else if (name.equals("TextField")) {
                    newWidget = new TextField(itemText, itemLabel, x, y, width, height);
                    ((TextField) newWidget).handler = navigator;
                } else if (name.equals("TextBox")) {
                    newWidget = new TextBox(itemText, itemLabel, x, y, width, height);
                } else if (name.equals("Grid")) {
                    // The hint bar takes half of the grid's height.
                    newWidget = new Grid(itemText, x, y, width, height, (height / 2));
                    ((Grid) newWidget).setNavigator(navigator);
                } else if (name.equals("Progress")) {
                    newWidget = new ProgressBar2(itemText, x, y, width, height);
                } else if (name.equals("Form")) {
                    // Mode 0 makes a new Menu2 that becomes both the current form and the parent
                    // for later widgets. Otherwise the text is added as a Menu item, and the
                    // Menu's selected entry after addItem becomes the parent.
                    if (formMode == 0) {
                        newWidget = currentForm = new Menu2(itemText, x, y, width, height);
                        subMenuParent = (Menu2) newWidget;
                    } else {
                        ((Menu) currentForm).addItem(itemText);
                        newWidget = subMenuParent = ((Menu) currentForm).getSelected();
                    }
                    subMenuParent.setHandler(navigator);
                    subMenuParent.x = x;
                    subMenuParent.y = y;
                    subMenuParent.width = width;
                    subMenuParent.height = height;
                }
                
                newWidget.command = command;
                newWidget.backgroundColor = backgroundColor;
                newWidget.visible = visible;
                newWidget.bordered = bordered;
                newWidget.setBorderColor(borderColor);
                newWidget.setForeground(foreground);
                newWidget.focusColor = focusColor;
                newWidget.focusBackgroundColor = focusBackgroundColor;
                
                if (!name.equals("Form")) {
                    // A widget that comes before any Form record has no parent, which throws and
                    // makes the load return null. The children array grows by one per widget,
                    // capped at maxChildren.
                    if (subMenuParent.childCount > subMenuParent.maxChildren - 1) {
                        System.out.println("Item index too large.");
                    } else {
                        if (subMenuParent.childCount == 0) {
                            subMenuParent.children = new Widget[subMenuParent.childCount + 1];
                        } else {
                            final Widget[] tempIF = new Widget[subMenuParent.childCount + 1];
                            System.arraycopy(subMenuParent.children, 0, tempIF, 0, subMenuParent.childCount);
                            subMenuParent.children = new Widget[subMenuParent.childCount + 1];
                            System.arraycopy(tempIF, 0, subMenuParent.children, 0, subMenuParent.childCount);
                        }
                        
                        subMenuParent.children[subMenuParent.childCount] = newWidget;
                        // Children are numbered in arrival order through the parent's spare
                        // counter.
                        subMenuParent.children[subMenuParent.childCount].spare = subMenuParent.spare++;
                        
                        if (subMenuParent.children[subMenuParent.childCount].focusable) {
                            subMenuParent.children[subMenuParent.childCount].group = subMenuParent.groupCount;
                            subMenuParent.groupCount++;
                        }
                        subMenuParent.childCount++;
                    }
                }
                
                // The group read from the file replaces the one assigned when the widget was
                // appended.
                newWidget.group = (byte) group;
                newWidget.setNormalImage(findResource(normalImage));
                newWidget.setSelectedImage(findResource(focusImage));
                newWidget.normalImageAlign = (byte) normalImageAlign;
                newWidget.selectedImageAlign = (byte) selectedImageAlign;
                newWidget.setAlignment((char) alignment);
                newWidget.setTextAlign((char) textAlign);
                // setText comes last so that ComboBox, Grid and TextBox rebuild their children
                // with the colors and alignment already set. For a Button2 the label text replaces
                // itemText.
                newWidget.setText(itemLabel);
            }
            
            if (formMode == 1) {
                currentForm.selectedIndex = 0;
                currentForm.updateFocus();
            }
            result = currentForm;
            
        } 
        catch (EOFException e) {
            // Running out of data is treated as the end of the record list.
            if (formMode == 1) {
                currentForm.selectedIndex = 0;
                currentForm.updateFocus();
            }
            result = currentForm;
        } 
        catch (Exception e) {
        	e.printStackTrace();
            result = null;
        }
        
        return result;
    }

    /**
     * 获取加载器对象
     *
     * @param handler - 菜单导航者
     * @return
     */
    public synchronized static ScreenLoader getInstance(Listener handler) {
        // The loader is made once; forms loaded after each call send their commands to that
        // call's handler, so a game started again in the same process gets them.
        navigator = handler;
        if (instance == null) {
            instance = new ScreenLoader(handler);
        }
        return instance;
    }
    
    public static void setResourceProvider(ImageSource provider) {
        resourceProvider = provider;
    }

    /**
     * 从文件好到表单
     *
     * @param path 文件路径
     * @return 指定表单对象或null
     */
    public final Widget loadForm(final String path) {
        Widget result = null;
        try {
            // Any failure, including a missing resource, gives null; readForm handles its own
            // errors.
            InputStream is = MIDPHelper.getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            result = readForm(dis);
            dis.close();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Init screen width and height
     * 
     * Note: Target screen is always 640x360
     */
    public static void initScreenSize() {
        // readForm adopts a file's size only while these are zero, so calling this before the
        // first load makes every form scale to 640 by 360.
        screenWidth = 640;
        screenHeight = 360;
    }
}
