/*
 * Stand-in for the BPM engine's ServiceTask, which no registry serves. The engine itself is not
 * here; this library extends the class and calls nothing on it.
 */
package uk.co.zaltenex.bpmn;

/**
 * The base of a service task that the BPM engine runs.
 */
public abstract class ServiceTask {
}
