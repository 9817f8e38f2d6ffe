package app.project.ui;

/**
 * For controlling a private constructor call
 */
public class PrivateConstructorToken
{

}
